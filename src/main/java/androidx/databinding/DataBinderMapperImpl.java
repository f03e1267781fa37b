package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name, as the data-binding compiler would generate it:
 * it merges the app's mapper (com.lantelix.tv.DataBinderMapperImpl) and its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lantelix.tv.DataBinderMapperImpl());
    }
}

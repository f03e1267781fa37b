// Stand-in for Firebase Storage's UploadTask; putFile hands back a gms Task of its TaskSnapshot.
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {

        private final StorageReference reference;
        private final long bytesTransferred;

        TaskSnapshot(StorageReference reference, long bytesTransferred) {
            this.reference = reference;
            this.bytesTransferred = bytesTransferred;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}

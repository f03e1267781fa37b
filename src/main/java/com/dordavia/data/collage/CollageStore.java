package com.dordavia.data.collage;

import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.dordavia.model.CollageInfo;
import com.dordavia.ui.SubInfo;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture-in-picture overlays that the collage panel edits: its own copy of the project's
 * list (the project's list changes only when the panel is confirmed), looked up by overlay id.
 */
public class CollageStore {

    private final ArrayList<CollageInfo> list = new ArrayList<>();

    public CollageStore(ArrayList<CollageInfo> collages) {
        if (collages != null) {
            list.addAll(collages);
        }
    }

    public ArrayList<CollageInfo> getList() {
        return list;
    }

    /** The overlay with this id, null if none. */
    public CollageInfo get(int id) {
        int index = indexOf(id);
        return index < 0 ? null : list.get(index);
    }

    public void add(CollageInfo info) {
        list.add(info);
    }

    public void remove(CollageInfo info) {
        int index = indexOf(info.getId());
        if (index >= 0) {
            list.remove(index);
        }
    }

    /** Position of the overlay with this id, -1 if none. */
    public int indexOf(int id) {
        return TimeUtils.indexOfId(list, id);
    }

    /** The overlay takes the place of the one with its id; one not in the list is added. */
    public void update(CollageInfo info) {
        int index = indexOf(info.getId());
        if (index >= 0) {
            list.set(index, info);
        } else {
            list.add(info);
        }
    }

    /**
     * Whether the list still holds the overlays of the other one (its copies, in order): the
     * same ids, media, places on the timeline and on the picture.
     */
    public boolean isSame(List<CollageInfo> other) {
        if (other == null || other.size() != list.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            CollageInfo a = list.get(i);
            CollageInfo b = other.get(i);
            if (a.getId() != b.getId() || !sameMedia(a.getMediaObject(), b.getMediaObject())
                    || !sameStrip(a.getSubInfo(), b.getSubInfo())) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameStrip(SubInfo a, SubInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getTimelinefrom() == b.getTimelinefrom() && a.getTimelineTo() == b.getTimelineTo();
    }

    private static boolean sameMedia(MediaObject a, MediaObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        RectF ra = a.getShowRectF();
        RectF rb = b.getShowRectF();
        return a.getMediaPath().equals(b.getMediaPath())
                && a.getTimelineFrom() == b.getTimelineFrom() && a.getTimelineTo() == b.getTimelineTo()
                && a.getTrimStart() == b.getTrimStart() && a.getTrimEnd() == b.getTrimEnd()
                && a.getShowAngle() == b.getShowAngle() && a.getFlipType() == b.getFlipType()
                && (ra == null ? rb == null : ra.equals(rb));
    }

    /** The panel is gone: the list is let go. */
    public void recycle() {
        list.clear();
    }
}

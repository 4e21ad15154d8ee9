/*
 * Abstract base for a timed record that can sit in a tree: each instance holds a start and end
 * time, an optional parent, and children kept sorted by start time. setParent links a record to
 * its parent in both directions. addToParent does only the second half, adding the record to
 * whatever parent is already in the field. copy gives a clone its own children list. The attribute
 * hooks only check their argument here, and reset calls MathUtils.unsupported. lookupIndex needs
 * myLogId set first.
 */
package com.alvero.youmonitor;

import com.alvero.util2.Checks;
import com.alvero.util2.ReportWriter;
import com.alvero.util2.MathUtils;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.build.EventBase;
import com.alvero.youmonitor.index.Build;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MeasurableRecord
               extends EventBase
               implements      Attribute, Cloneable{

    @NotNull public static final MeasurableRecord[]    EMPTY_ARRAY    = {};
    /**
     * Shared empty list that getChildren returns for every record without children, so childless
     * records allocate no list.
     */
    @NotNull private static final ArrayList<MeasurableRecord> EMPTY_CHILDREN = new ArrayList<MeasurableRecord>();

    public int  index = -1;
    public long startTime;
    public long endTime;
    @Nullable
    public MeasurableRecord parent;
    @Nullable
    private ArrayList<MeasurableRecord> children;
    @Nullable
    public ErrorAttribute attributes;
    public boolean closed;
    public boolean active;
    public boolean dirty;
    @Nullable
    public String myLogId;

    
    protected MeasurableRecord(long startTime) {
        if(startTime < 0)
            Checks.assertionFailed();
        this.startTime = startTime;

        // End starts equal to start, so a fresh record has a duration of zero until extendTo or
        // setEndTime moves it.
        endTime = startTime;
    }

    public void applyAttributes(@NotNull Attributes attributes) {
        if(attributes == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    public void setAttributes(@NotNull ErrorAttribute attributes) {
        if(attributes == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        this.attributes = attributes;
    }

    public void writeAttributes(@NotNull Attributes out) {
        if(out == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    
    public MeasurableRecord copy() {
        try {
            // Object.clone copies fields shallowly, so the clone shares its parent, attributes and
            // child records with this one. Only the list is replaced below, so adding a child to
            // one does not change the other's list.
            MeasurableRecord result = (MeasurableRecord)clone();
            if(result.children != null) {
                result.children = new ArrayList<>(result.children);
            }
            return result;
        } catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public void addToParent() {
        if(parent == null)
            Checks.assertionFailed();
        parent.addChild(this);
    }

    public void setParent(@NotNull MeasurableRecord newParent) {
        if(newParent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(parent != null) {
            Checks.assertionFailed();
        }
        parent = newParent;
        newParent.addChild(this);
    }

    private void addChild(@NotNull MeasurableRecord newChild) {
        if(newChild == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(this == newChild) {
            Checks.assertionFailed();
        }

        if(children == null) {
            children = new ArrayList<>();
        }


        
        children.add(newChild);

        // move the new child back so that children stay ordered by start time
        for(int i = children.size() - 1; i > 0; i--) {
            MeasurableRecord prev    = children.get(i - 1);
            long             oStart = newChild.startTime;
            long             pStart = prev.startTime;

            // Example: children starting at 10, 30 and 50 plus a new child at 20 give
            // [10,30,50,20]. Swaps at i=3 and i=2 yield [10,20,30,50], and at i=1 the loop stops
            // because 20 is not below 10. An equal start time stops the loop at once, so
            // earlier-added children come first.
            if(MathUtils.compare(oStart, pStart) >= 0) {
                break;
            }

            Collections.swap(children, i, i - 1);
        }
    }

    public void trimChildren() {
        if(children != null) {
            children.trimToSize();
        }
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public ArrayList<? extends MeasurableRecord> getChildren() {
        
        ArrayList<MeasurableRecord> tmp = children != null ? children : EMPTY_CHILDREN;
        if(tmp == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tmp;
    }

    
    @Override
    public long getDuration() {
        return endTime - startTime;
    }

    public void extendTo(long newEnd) {
        // Only moves the end later: with endTime 100, extendTo(80) leaves 100 and extendTo(120)
        // sets 120.
        endTime = Math.max(endTime, newEnd);
    }

    
    @Override
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Unlike extendTo, this can move the end earlier; a value before startTime fails the check.
     */
    public void setEndTime(long newEnd) {
        if(newEnd < startTime) {
            Checks.assertionFailed();
        }
        endTime = newEnd;
    }


    
    public void reset() {
        MathUtils.unsupported();
    }

    @NotNull
    public abstract String describe();

    public final int getIndex() {
        return index;
    }

    @NotNull
    public final String getLogId() {
        if(myLogId == null) {
            Checks.assertionFailed();
        }
        String tmp = myLogId;
        if(tmp == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tmp;
    }

    @Override
    public String toString() {
        // Identifies the instance by its hashCode in hex, followed by the subclass's describe
        // text.
        String s = Integer.toHexString(hashCode());
        return "Event@" + s + "{" + describe() + "}";
    }

    public void applyEntry(@NotNull ReportWriter entry) {
        if(entry == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    
    public int lookupIndex(@NotNull Build build) {
        if(build == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // Maps this record to a pid by its log id, so myLogId must already be set.
        return build.getPid(getLogId());
    }


}

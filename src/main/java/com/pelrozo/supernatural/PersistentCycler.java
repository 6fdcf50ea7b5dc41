/*
 * Cycles through a list of named integer values and remembers, for each integer key, the position
 * last chosen. Call reset to clear the list and select a key, add to fill it, then restoreIndex to
 * select the position stored for that key. advance steps forward and records the new position.
 * Only the per-key map is persisted: serialize writes it as Base64 of Java serialization, and load
 * replaces it from such a string.
 */
package com.pelrozo.supernatural;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PersistentCycler {
    private int mapKey;
    private HashMap indexByKey = new HashMap();
    /**
     * -1 means the list is empty; currentName and currentValue must not be called in that state.
     */
    private int index = -1;
    private List values = new ArrayList();
    private List names = new ArrayList();

    public final void add(String paramString, int paramInt) {
        this.names.add(paramString);
        this.values.add(Integer.valueOf(paramInt));
        if (this.index == -1)
            this.index = 0;
    }

    public final void advance() {
        if (!isEmpty()) {
            // Wraps around: with three values, index 2 advances to 0.
            this.index = (this.index + 1) % this.values.size();
            this.indexByKey.put(Integer.valueOf(this.mapKey), Integer.valueOf(this.index));
        }
    }

    public final String currentName() {
        return (String)this.names.get(this.index);
    }

    public final int currentValue() {
        return ((Integer)this.values.get(this.index)).intValue();
    }

    public final boolean isEmpty() {
        return this.index == -1;
    }

    /**
     * Any decode or read failure leaves an empty map, not the previous one.
     */
    public final void load(String paramString) {
        try {
            ObjectInputStream localObjectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(paramString, Base64.DEFAULT)));
            this.indexByKey = ((HashMap)localObjectInputStream.readObject());
        } catch (Exception localException) {
            this.indexByKey = new HashMap();
            localException.printStackTrace();
        }
    }

    /**
     * The stored map is kept, so positions saved under other keys survive a reset.
     */
    public final void reset(int paramInt) {
        this.names.clear();
        this.values.clear();
        this.mapKey = paramInt;
        this.index = -1;
    }

    public final String serialize() {
        String str = "";
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localByteArrayOutputStream);
            localObjectOutputStream.writeObject(this.indexByKey);
            localObjectOutputStream.flush();
            str = new String(Base64.encode(localByteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        } catch (Exception localException) {
            // on failure an empty string is returned
        }
        return str;
    }

    private void setIndex(int paramInt) {
        if ((paramInt >= 0) && (paramInt < this.names.size()))
            this.index = paramInt;
    }

    /**
     * A missing key gives a null that fails on unboxing, so the position falls back to 0. A stored
     * position outside the current list is rejected by setIndex, which leaves the index unchanged.
     */
    public final void restoreIndex() {
        int i = 0;
        try {
            i = ((Integer)this.indexByKey.get(Integer.valueOf(this.mapKey))).intValue();
        } catch (Exception localException) {
            // no stored index for this key: fall back to the first entry
        }
        setIndex(i);
    }
}

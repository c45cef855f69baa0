/*
 * Immutable key made of a name, a version and a number, compared on all three, with a helper that
 * checks whether a collection holds any key of a given name.
 */
package com.zenveria.android.model;

import com.zenveria.android.utils.AppUtils;

import java.util.Collection;

public class ItemKey {

    private final String name;
    private final long version;
    private final int number;

    public ItemKey(String name, long version, int number) {
        this.name = name;
        this.version = version;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Linear scan that returns true at the first key whose name equals the given one, and false
     * for an empty collection.
     */
    public static boolean containsName(Collection<ItemKey> itemKeys, String name) {
        for (ItemKey itemKey : itemKeys) {
            if (itemKey.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ItemKey) {
            ItemKey otherKey = (ItemKey) other;
            return AppUtils.isEqual(name, otherKey.name) && version == otherKey.version
                    && number == otherKey.number;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example with a null name, version 2 and number 1: 17, then 17 + 106 = 123, then 123 + 91
        // = 214. The long sum is cast back to int, which drops its high bits.
        int result = (name == null ? 0 : name.hashCode()) * 37 + 17;
        result = (int) (result + 53L * version);
        result = result + 91 * number;
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}

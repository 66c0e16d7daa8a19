package com.zensarel.radiofmapp;

import java.util.ArrayList;
import java.util.Objects;

public class ListUtils {

    public static boolean isSameList(ArrayList<?> list1, ArrayList<?> list2) {
        if (list1 == list2) return true;
        if (list1 == null || list2 == null || list1.size() != list2.size()) return false;
        for (int i = 0; i < list1.size(); i++) {
            if (!Objects.equals(list1.get(i), list2.get(i))) return false;
        }
        return true;
    }
}

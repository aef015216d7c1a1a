/*
 * Static list helpers: copying an array into an ArrayList, null-safe emptiness checks, and four
 * in-place sorts of VPFile lists. Each sort hands a private Comparator to Collections.sort, and
 * those comparators parse file names, and where used edit times, as long numbers. The comparators
 * order names descending or ascending, and two of them break ties between equal names by edit
 * time.
 */
package com.quameren.icdr.core.common.utils;

import com.quameren.icdr.core.dao.VPFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 集合工具类
 */
public class CollectionUtils {
    /**
     * 把数组转化为ArrayList
     * @param array  数组
     * @param <T>    泛型
     * @return
     */
    public static <T> ArrayList<T> ArrayToList(T[] array) {
        // A null array throws NullPointerException here; the list is presized to the array length,
        // so adding never grows it.
        final int size = array.length;
        final ArrayList<T> list = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * 判断集合是否为空
     * @param collection 集合
     * @return
     */
    public static boolean isEmpty(final Collection<?> collection) {
        // Null counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断集合是否不为空
     * @param collection 集合
     * @return
     */
    public static boolean isNotEmpty(final Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * 按文件名称降序排列
     * @param datas VPFile数组
     */
    public static void sortByFileName(List<VPFile> datas) {
        // Null and single-item lists are left untouched; an empty list still reaches
        // Collections.sort, which leaves it unchanged.
        if(datas == null || datas.size() == 1){
            return;
        }
        Collections.sort(datas, new CommonVPComparatorWithFileName());
    }

    /**
     * 按文件名称升序排列
     * @param datas VPFile数组
     */
    public static void sortInverseByFileName(List<VPFile> datas) {
        if(datas == null || datas.size() == 1){
            return;
        }

        // Same guard as sortByFileName; only the comparator's direction differs.
        Collections.sort(datas, new InverseVPComparatorWithFileName());
    }

    /**
     * 按文件名称和编辑时间降序排列
     * @param datas VPFile数组
     */
    public static void sortByFileNameWithEditTime(List<VPFile> datas) {
        if(datas == null || datas.size() == 1){
            return;
        }
        // Equal file names fall back to edit time, larger first.
        Collections.sort(datas, new CommonVPComparatorWithFileNameAndEditTime());
    }

    /**
     * 按文件名称和编辑时间升序排列
     * @param datas VPFile数组
     */
    public static void sortInverseByFileNameWithEditTime(List<VPFile> datas) {
        if(datas == null || datas.size() == 1){
            return;
        }
        // Ascending counterpart: smaller name first, then smaller edit time.
        Collections.sort(datas, new InverseVPComparatorWithFileNameAndEditTime());
    }

    /**
     * 按文件名称降序排列比较类
     */
    private static class CommonVPComparatorWithFileName implements Comparator<VPFile> {

        @Override
        public boolean equals(Object o) {
            return false;
        }

        @Override
        public int compare(VPFile lhs, VPFile rhs) {
            int ret = 0;
            // The same object, or two nulls, compares equal; a null rhs returns -1, placing the
            // non-null lhs before it.
            if (lhs != rhs)
                if (rhs == null)
                    ret = -1;
                else {
                    // File names must be decimal digits that fit in a long; anything else throws
                    // NumberFormatException, which ends the whole sort.
                    long lhsName = Long.parseLong(lhs.getFileName());
                    long rhsName = Long.parseLong(rhs.getFileName());
                    // Larger number first: "20140710165247" against "20140624205903" gives -1, so
                    // the July name sorts before the June one.
                    if (lhsName > rhsName) {
                        ret = -1;
                    } else if (lhsName < rhsName) {
                        ret = 1;
                    }
                }
            return ret;
        }
    }

    /**
     * 按文件名称升序排列比较类
     */
    private static class InverseVPComparatorWithFileName implements Comparator<VPFile> {

        @Override
        public boolean equals(Object object) {
            return false;
        }

        @Override
        public int compare(VPFile lhs, VPFile rhs) {
            int ret = 0;
            if (lhs != rhs)
                if (rhs == null)
                    ret = -1;
                else {
                    long lhsName = Long.parseLong(lhs.getFileName());
                    long rhsName = Long.parseLong(rhs.getFileName());
                    // Signs are reversed from CommonVPComparatorWithFileName, so the same pair
                    // gives 1 and the June name sorts first.
                    if (lhsName > rhsName) {
                        ret = 1;
                    } else if (lhsName < rhsName) {
                        ret = -1;
                    }
                }
            return ret;
        }
    }

    /**
     * 按文件名和编辑时间降序排列比较类
     */
    private static class CommonVPComparatorWithFileNameAndEditTime implements Comparator<VPFile> {

        @Override
        public boolean equals(Object o) {
            return false;
        }

        @Override
        public int compare(VPFile lhs, VPFile rhs) {
            int ret = 0;
            if (lhs != rhs)
                if (rhs == null)
                    ret = -1;
                else {
                    long lhsName = Long.parseLong(lhs.getFileName());
                    long lhsEditTime = 0;
                    // A null or empty edit time counts as 0, so under this descending order it
                    // sorts after any positive edit time among equal names.
                    if(lhs.getEditTime() != null && !"".equals(lhs.getEditTime())){
                        lhsEditTime = Long.parseLong(lhs.getEditTime());
                    }
                    long rhsName = Long.parseLong(rhs.getFileName());
                    long rhsEditTime = 0;
                    if(rhs.getEditTime() != null && !"".equals(rhs.getEditTime())){
                        rhsEditTime = Long.parseLong(rhs.getEditTime());
                    }

                    // Edit time is compared only when names are equal: with both names
                    // "20140710165247" and edit times "5" and "", the first gets -1 and sorts
                    // first.
                    if (lhsName > rhsName) {
                        ret = -1;
                    } else if (lhsName < rhsName) {
                        ret = 1;
                    } else if(lhsEditTime > rhsEditTime) {
                        ret = -1;
                    }else if(lhsEditTime < rhsEditTime){
                        ret = 1;
                    }
                }
            return ret;
        }
    }

    /**
     * 按文件名和编辑时间升序排列比较类
     */
    private static class InverseVPComparatorWithFileNameAndEditTime implements Comparator<VPFile> {

        @Override
        public boolean equals(Object object) {
            return false;
        }

        @Override
        public int compare(VPFile lhs, VPFile rhs) {
            int ret = 0;
            if (lhs != rhs)
                if (rhs == null)
                    ret = -1;
                else {
                    long lhsName = Long.parseLong(lhs.getFileName());
                    long lhsEditTime = 0;
                    // Missing edit times become 0 here too, so they sort before any positive edit
                    // time among equal names.
                    if(lhs.getEditTime() != null && !"".equals(lhs.getEditTime())){
                        lhsEditTime = Long.parseLong(lhs.getEditTime());
                    }
                    long rhsName = Long.parseLong(rhs.getFileName());
                    long rhsEditTime = 0;
                    if(rhs.getEditTime() != null && !"".equals(rhs.getEditTime())){
                        rhsEditTime = Long.parseLong(rhs.getEditTime());
                    }

                    // Ascending: the smaller name, then the smaller edit time, comes first.
                    if (lhsName > rhsName) {
                        ret = 1;
                    } else if (lhsName < rhsName) {
                        ret = -1;
                    } else if(lhsEditTime > rhsEditTime) {
                        ret = 1;
                    }else if(lhsEditTime < rhsEditTime){
                        ret = -1;
                    }
                }
            return ret;
        }
    }
}

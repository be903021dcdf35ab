package com.renvivel.mgutil;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者列表
 * snapshot() hands out a copy, so it never changes while it is iterated, even when an observer adds
 * or removes observers meanwhile. Callers synchronize on the list themselves.
 */
public class ObserverList<T> {

    public final List<T> observers = new ArrayList<>();

    /*
     * @Name:开始修改（snapshot是副本，无需准备）
     **/
    public void beginChange() {
    }

    /*
     * @Name:添加观察者（null和重复的不添加）
     **/
    public boolean add(T observer) {
        return observer != null && !observers.contains(observer) && observers.add(observer);
    }

    /*
     * @Name:移除观察者
     **/
    public boolean remove(T observer) {
        return observers.remove(observer);
    }

    /*
     * @Name:清空观察者
     **/
    public void clear() {
        observers.clear();
    }

    /*
     * @Name:获取观察者快照（之后的修改不影响它）
     **/
    public List<T> snapshot() {
        return new ArrayList<>(observers);
    }
}

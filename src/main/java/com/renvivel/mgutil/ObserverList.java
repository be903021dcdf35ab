package com.renvivel.mgutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 观察者列表（写时复制）
 * snapshot() hands out the current list without copying; the first change after that copies it,
 * so a snapshot never changes while it is iterated, even when an observer adds or removes
 * observers meanwhile. Callers synchronize on the list themselves.
 */
public class ObserverList<T> {

    public List<T> observers = new ArrayList<>();
    public boolean shared = false;//当前列表是否已作为快照交出

    /*
     * @Name:开始修改：列表已交出时先复制一份
     **/
    public void beginChange() {
        if (shared) {
            observers = new ArrayList<>(observers);
            shared = false;
        }
    }

    /*
     * @Name:添加观察者（null和重复的不添加）
     **/
    public boolean add(T observer) {
        if (observer == null || observers.contains(observer)) {
            return false;
        }
        beginChange();
        return observers.add(observer);
    }

    /*
     * @Name:移除观察者
     **/
    public boolean remove(T observer) {
        if (!observers.contains(observer)) {
            return false;
        }
        beginChange();
        return observers.remove(observer);
    }

    /*
     * @Name:清空观察者
     **/
    public void clear() {
        beginChange();
        observers.clear();
    }

    /*
     * @Name:获取观察者快照（只读，之后的修改不影响它）
     **/
    public List<T> snapshot() {
        shared = true;
        return Collections.unmodifiableList(observers);
    }
}

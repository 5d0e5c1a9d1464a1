/*
 * Holds pending CmppSubmit objects both in insertion order, in a synchronized list, and by
 * sequence-number key, in a Hashtable. This lets them be removed by key or read oldest first;
 * addLast and remove update both collections one after the other.
 */
package net.bravevel.dajiangnan.cmppclient.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;

public class HashtableLinkList {
    private List<CmppSubmit> objs = Collections.synchronizedList(new ArrayList<CmppSubmit>());
    private Hashtable<String, CmppSubmit> objs_ht = new Hashtable<String, CmppSubmit>();

    public void clear() {
        this.objs_ht.clear();
        this.objs.clear();
    }

    public int size() {
        return objs.size();
    }

    /**
     * 增加消息 与 sequence number 对应内容
     *
     * @param key Sequence Number
     * @param obj 消息
     */
    public void addLast(String key, CmppSubmit obj) {
        // A null key stores nothing, so each stored object can be found by its key.
        if (key == null) return;
        this.objs.add(obj);
        this.objs_ht.put(key, obj);
    }

    /**
     * 根据 序列号 删除消息,直接从 序列号<->消息 关联队列删除
     *
     * @return 返回 删除信息
     */
    public CmppSubmit remove(String key) {
        if (key == null) return null;
        CmppSubmit obj = this.objs_ht.get(key);
        if (obj != null) {
            this.objs_ht.remove(key);
            // List removal compares with equals and drops the first equal element.
            this.objs.remove(obj);
        }
        return obj;
    }

    /**
     * 获取拿出序列为0的内容
     *
     * @return 返回消息
     */
    public CmppSubmit getFirst() {
        if (objs.size() == 0) return null;
        // The catch returns null if another thread empties the list between the size check and
        // get.
        try {
            return objs.get(0);
        } catch (Exception e) {
            return null;
        }
    }

}

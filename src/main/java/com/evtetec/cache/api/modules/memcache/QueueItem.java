/*
 * Queue entry identified only by its id string, with a creation time and a hold window in minutes
 * after which isTimeOut reports true. equals and hashCode use the id alone, so an id-only instance
 * can find and remove a timed entry.
 */
package com.evtetec.cache.api.modules.memcache;

import java.io.Serializable;
import java.util.Calendar;

public class QueueItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String itemId;

    private long createTime = -1L;

    private long holdTime;

    /**
     * Leaves createTime at -1 and holdTime at 0, so isTimeOut is true at once; the shown code uses
     * it only as a lookup probe.
     */
    public QueueItem(String itemId) {
        super();
        this.itemId = itemId;
    }

    public QueueItem(String itemId, int expiryTime) {
        super();
        this.itemId = itemId;
        this.createTime = Calendar.getInstance().getTimeInMillis();
        // Minutes become milliseconds in long arithmetic, e.g. 5 gives 300000.
        this.holdTime = expiryTime * 60 * 1000L;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isTimeOut() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // 自创建起经过的时间是否超过了持有时间
        long timer = currentTime - createTime;
        // The test is strictly greater, so an entry still counts as live at exactly its hold time.
        return timer > holdTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QueueItem) {
            QueueItem item = (QueueItem) obj;
            return this.itemId.equals(item.getItemId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.itemId.hashCode();
    }
}

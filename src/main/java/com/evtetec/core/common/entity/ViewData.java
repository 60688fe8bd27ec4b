/*
 * Wraps one page of query rows with the counts a table view needs, exposing the rows under the
 * JSON key "data". Assigning the rows through setDatas also fills both record counts from the
 * paging total, so the rows and the counts always come from one call.
 */
package com.evtetec.core.common.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.github.pagehelper.PageInfo;

import java.io.Serializable;
import java.util.List;

public class ViewData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sEcho;
    private String recordsFiltered;
    private String recordsTotal;
    /**
     * Marked transient, so Java serialization leaves it out.
     */
    private transient String orderBy;

    @JSONField(name = "data")

    private List<T> datas;

    public String getsEcho() {
        return sEcho;
    }
    public void setsEcho(String sEcho) {
        this.sEcho = sEcho;
    }
    public String getRecordsFiltered() {
        return recordsFiltered;
    }
    public void setRecordsFiltered(String recordsFiltered) {
        this.recordsFiltered = recordsFiltered;
    }
    public String getRecordsTotal() {
        return recordsTotal;
    }
    public void setRecordsTotal(String recordsTotal) {
        this.recordsTotal = recordsTotal;
    }
    public String getOrderBy() {
        return orderBy;
    }
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * PageInfo takes the total from a PageHelper page when given one, otherwise the list size. A
     * 10-row page of a 95-row query gives "95"; a plain 3-element list gives "3".
     */
    public void setDatas(List<T> datas) {
        final PageInfo<T> pageInfo = new PageInfo<T>(datas);
        final String total = String.valueOf(pageInfo.getTotal());

        this.datas = datas;

        // This overwrites any earlier setRecordsTotal or setRecordsFiltered call, so call those
        // after setDatas to set other values.
        this.recordsTotal = total;
        this.recordsFiltered = total;
    }

    public List<T> getDatas() {
        return this.datas;
    }
}

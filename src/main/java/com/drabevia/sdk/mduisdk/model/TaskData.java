/*
 * Holds one task's fields as a mutable bean. Every field has a setter, but only type, package
 * name, download link, id and activities can be read back. A toString prints a subset of the
 * fields for logging. Fields are filled one by one by whoever parses the task, so any field never
 * set keeps its Java default.
 */
package com.drabevia.sdk.mduisdk.model;

public class TaskData {
    /** A paid task as the page describes it in its link. */
    public static class TaskInfo {
        /**
         * Unset string fields stay null, and toString prints them as "null".
         */
        private String activities, name, price, time, exdw, downloadType, signPriceTotalExdw, priceAllExdw, from, id,
                description, logo, downloadLink, size, packageName, type, priceDeep, guideImg, buttonName;
        /**
         * Unset ints stay 0 and unset doubles stay 0.0, so an absent value cannot be told apart
         * from a real zero.
         */
        private int isUpdateInstall, duration, signDuration, downloaded, isAutoDownload;
        private double uprice, usignPriceTotal, upriceAll, exchange;

        public void setActivities(String v) { activities = v; }
        public void setName(String v) { name = v; }
        public void setPrice(String v) { price = v; }
        public void setTime(String v) { time = v; }
        public void setExdw(String v) { exdw = v; }
        public void setDownloadType(String v) { downloadType = v; }
        public void setSignPriceTotalExdw(String v) { signPriceTotalExdw = v; }
        public void setPriceAllExdw(String v) { priceAllExdw = v; }
        public void setFrom(String v) { from = v; }
        public void setId(String v) { id = v; }
        public void setDescription(String v) { description = v; }
        public void setLogo(String v) { logo = v; }
        public void setDownloadLink(String v) { downloadLink = v; }
        public void setSize(String v) { size = v; }
        public void setPackageName(String v) { packageName = v; }
        public void setType(String v) { type = v; }
        public void setPriceDeep(String v) { priceDeep = v; }
        public void setGuideImg(String v) { guideImg = v; }
        public void setButtonName(String v) { buttonName = v; }
        public void setIsUpdateInstall(int v) { isUpdateInstall = v; }
        public void setDuration(int v) { duration = v; }
        public void setSignDuration(int v) { signDuration = v; }
        public void setDownloaded(int v) { downloaded = v; }
        public void setIsAutoDownload(int v) { isAutoDownload = v; }
        public void setUprice(double v) { uprice = v; }
        public void setUsignPriceTotal(double v) { usignPriceTotal = v; }
        public void setUpriceAll(double v) { upriceAll = v; }
        public void setExchange(double v) { exchange = v; }

        public String getType() { return type; }
        public String getPackageName() { return packageName; }
        public String getDownloadLink() { return downloadLink; }
        public String getId() { return id; }
        public String getActivities() { return activities; }

        @Override
        public String toString() {
            // Only id, name, type, package, link, price, duration and activities appear. Fields
            // such as uprice or exchange never show up in logs.
            return "TaskInfo{id=" + id + ", name=" + name + ", type=" + type + ", package=" + packageName
                    + ", link=" + downloadLink + ", price=" + price + ", duration=" + duration + ", activities=" + activities + "}";
        }
    }
}

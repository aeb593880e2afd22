/*
 * Gives the module's code fixed names for ids from the app's R class. Every value is read from R,
 * so a change to a resource there carries over here.
 */
package com.drabevia.sdk.mduisdk;

import com.truefruit.browser.R;

/** The module's resource ids, under both spellings its files use (LayoutId/layout, Id/id). */
public class ResIds {
    /**
     * Layout ids; each field copies the R.layout entry of the same name.
     */
    public static class layout {
        public static final int mdtec_fragment_kkz = R.layout.mdtec_fragment_kkz;
        public static final int mdtec_activity_app_list = R.layout.mdtec_activity_app_list;
        public static final int mdtec_app_list_item = R.layout.mdtec_app_list_item;
    }

    /**
     * Adds nothing of its own. Java lets inherited static fields be read through a subclass, so
     * ResIds.LayoutId.mdtec_app_list_item gives the same value as
     * ResIds.layout.mdtec_app_list_item.
     */
    public static class LayoutId extends layout {
    }

    /**
     * View ids looked up in the module's layouts, each equal to the R.id entry of the same name.
     */
    public static class id {
        public static final int webview = R.id.webview;
        public static final int iv_refresh = R.id.iv_refresh;
        public static final int progressBar1 = R.id.progressBar1;
        public static final int recyclerview = R.id.recyclerview;
        public static final int recyclerview2 = R.id.recyclerview2;
        public static final int ll_right = R.id.ll_right;
        public static final int view_center = R.id.view_center;
        public static final int switch1 = R.id.switch1;
        public static final int wave_view2 = R.id.wave_view2;
        public static final int iv_finger2 = R.id.iv_finger2;
        public static final int iv_icon = R.id.iv_icon;
        public static final int tv_app_name = R.id.tv_app_name;
        public static final int tv_app_version = R.id.tv_app_version;
        public static final int tv_name = R.id.tv_name;
        public static final int iv_finger = R.id.iv_finger;
        public static final int iv_arror = R.id.iv_arror;
        public static final int itemView = R.id.itemView;
    }

    /**
     * Like LayoutId, an empty subclass, so code written with Id.webview and with id.webview reads
     * the same id.
     */
    public static class Id extends id {
    }

    /**
     * Drawable ids. This group has no capitalised alias, so only ResIds.drawable reaches them.
     */
    public static class drawable {
        public static final int mdtec_bg_white_corner = R.drawable.mdtec_bg_white_corner;
        public static final int mdtec_icon_3699 = R.drawable.mdtec_icon_3699;
        public static final int mdtec_icon_atoshi = R.drawable.mdtec_icon_atoshi;
        public static final int mdtec_icon_diamosous = R.drawable.mdtec_icon_diamosous;
        public static final int mdtec_icon_fengkan = R.drawable.mdtec_icon_fengkan;
        public static final int mdtec_icon_game = R.drawable.mdtec_icon_game;
        public static final int mdtec_icon_jibubao = R.drawable.mdtec_icon_jibubao;
        public static final int mdtec_icon_jingcai = R.drawable.mdtec_icon_jingcai;
        public static final int mdtec_icon_jukandian = R.drawable.mdtec_icon_jukandian;
        public static final int mdtec_icon_kuaiying = R.drawable.mdtec_icon_kuaiying;
        public static final int mdtec_icon_kugou = R.drawable.mdtec_icon_kugou;
        public static final int mdtec_icon_paopao = R.drawable.mdtec_icon_paopao;
        public static final int mdtec_icon_qq = R.drawable.mdtec_icon_qq;
        public static final int mdtec_icon_qukandian = R.drawable.mdtec_icon_qukandian;
        public static final int mdtec_icon_ring = R.drawable.mdtec_icon_ring;
        public static final int mdtec_icon_tencent = R.drawable.mdtec_icon_tencent;
        public static final int mdtec_icon_wifi = R.drawable.mdtec_icon_wifi;
        public static final int mdtec_icon_wifi_componion = R.drawable.mdtec_icon_wifi_componion;
        public static final int mdtec_icon_xiaoguaishou = R.drawable.mdtec_icon_xiaoguaishou;
    }
}

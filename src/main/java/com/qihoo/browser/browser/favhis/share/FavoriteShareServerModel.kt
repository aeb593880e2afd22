/*
 * A mutable holder whose property names follow the keys of the share service's answer; every value
 * is nullable and starts as null.
 */
package com.qihoo.browser.browser.favhis.share

/** A share as the share service's detail answer gives it (updated_at in seconds; urls: the folder as JSON). */
class FavoriteShareServerModel {
    var title: String? = null
    var description: String? = null
    var updated_at: Long? = null
    var show_count: Int? = null
    var save_count: Int? = null
    var code: String? = null
    /**
     * FavoritesShare treats 2 as a share that needs a password.
     */
    var is_public: Int? = null
    var share_id: String? = null
    var number: Int? = null
    var urls: String? = null

    class ResponseData {
        var code: Int = 0
        var data: FavoriteShareServerModel? = null
    }
}

/*
 * Resolves a list index to its item's content type through the supplied function.
 */
package com.welvara.pooplog

internal class ItemContentType(val contentType: (Any?) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

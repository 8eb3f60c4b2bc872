/*
 * Mutable bubble settings (size, position, offsets, text, image and resource) that default to zero
 * or empty strings.
 */
package com.misadex.ipspace.pd.view.pojo

/*
* 气泡控制参数
* */
class BubbleParams {
    var showTime = 0
    var showId = 0
    var width = 0
    var height = 0
    var translationX = 0
    var translationY = 0
    var x = 0
    var y = 0
    var text: String = ""
    var imageFilePath = ""
    var resName = ""
    var tvHeight = 0
}

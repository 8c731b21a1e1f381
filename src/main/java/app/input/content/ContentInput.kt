package app.input.content

/**
 * The content handed to a screen: each input goes to the registered listener. The picker registers
 * its ContentReceiver and inputs "" once its pages are set, which lays out the previews and list.
 */
class ContentInput {
    var listener: ContentListener? = null

    fun input(content: String) {
        listener?.onContentReceived(content)
    }

    interface ContentListener {
        fun onContentReceived(content: String)
    }
}

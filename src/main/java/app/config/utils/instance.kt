package app.config.utils

/** True when the text is empty; [common.base.utils.FileNode.instance] hands on to it. */
fun String.instance(): Boolean = isEmpty()

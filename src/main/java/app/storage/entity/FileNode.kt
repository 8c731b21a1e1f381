package app.storage.entity

/**
 * A saved document node: its id, content type, title, its images as a JSON list of paths and
 * its child nodes as a JSON list of FileNode.
 */
class FileNode {
    var id: Int = 0
    var type: Int = 0
    var title: String? = null
    var imagesJson: String? = null
    var fileDaoBeans: String? = null
}

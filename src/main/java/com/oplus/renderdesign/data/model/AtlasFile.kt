/*
 * Parses a text atlas description of page and region blocks into page textures and a list of named
 * regions. Construction runs load, and if anything throws it first releases the page textures
 * already acquired, then rethrows. load reads the lines from assets, or from the file system if
 * that fails, and walks them with the shared cursor lineIndex. The first line after a blank line
 * starts a page header, and later name lines start regions. Raw region entries become Region
 * objects only after all lines are parsed. dispose hands each page name back to textureModel.
 */
package com.oplus.renderdesign.data.model

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData
import com.oplus.renderdesign.RenderException
import com.sdk.effectfundation.gl.data.PixelFormat
import com.sdk.effectfundation.gl.texture.Texture
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.FileUtil
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.io.readLines

class AtlasFile(
    private val atlasPath: String,
    private val premultiplied: Boolean,
    private val textureModel: TextureModel
) : Disposable {

    /**
     * Pages in file order. dispose walks this list to release their textures.
     */
    private val pages = ArrayList<Page>()
    /**
     * Raw parsed entries, kept until every line has been read and then converted by addRegion.
     */
    private val regionEntries = ArrayList<TextureAtlasData.Region>()
    val regions = ArrayList<Region>()
    /**
     * Cursor shared by load, parsePage and parseRegion. Each parse method returns with it on the
     * first line that has no colon, so load resumes on that line.
     */
    private var lineIndex = 0
    //图集可能从assets或文件中读取，贴图的获取方式随之不同
    private var fromAssets = true

    init {
        try {
            load()
        } catch (e: Throwable) {
            dispose()
            throw e
        }
    }

    /**
     * fromAssets becomes false only on the file-system fallback. parsePage reads it to pick
     * acquireAsset or acquireFile, so this must run before any page is parsed.
     */
    private fun readLines(): MutableList<String> {
        var inputStream: InputStream? = null
        //从assets中读取图集文件
        inputStream = FileUtil.readInputStreamFromAssets(atlasPath)
        //从文件中读取图集文件
        if (inputStream == null) {
            try {
                inputStream = FileInputStream(atlasPath)
                fromAssets = false
            } catch (e: FileNotFoundException) {
                throw RenderException("File $atlasPath not find  e = $e")
            }
        }
        val inputStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
        // The cast lets load append its terminator line to the result.
        return inputStreamReader.readLines() as MutableList
    }

    /**
     * Example: atlasPath "fx/star.atlas" with fileName "star.png" gives "fx/star.png". With no '/'
     * in atlasPath, replaceAfterLast returns atlasPath unchanged.
     */
    private fun resolvePath(fileName: String): String {
        //最后的/之前都要，进行替换
        return atlasPath.replaceAfterLast('/', fileName)
    }

    private fun load() {
        val atlasListLines = readLines()
        //末尾追加空行作为结束标记
        atlasListLines.add("\n")
        var page: Page? = null
        // Example: "star.png", "size: 64, 64", "glow", "xy: 0, 0", "\n". The header line starts a
        // page and its key line is consumed. "glow" has no colon, so parsePage returns there, and
        // because page is set, parseRegion handles it.
        while (lineIndex != atlasListLines.size) {
            //空行之后开始新的一页
            if (atlasListLines[lineIndex].trim().isEmpty()) {
                page = null
                lineIndex++
                continue
            }

            if (page == null) {
                //解析图集属性
                page = parsePage(atlasListLines)
            } else {
                val atlasRegion = parseRegion(atlasListLines)
                // If neither orig nor offsets gave an original size, the packed size is used
                // instead.
                if (atlasRegion.originalWidth == 0 && atlasRegion.originalHeight == 0) {
                    atlasRegion.originalWidth = atlasRegion.width
                    atlasRegion.originalHeight = atlasRegion.height
                }
                atlasRegion.page = page
                regionEntries.add(atlasRegion)
            }
        }
        for (entry in regionEntries) {
            addRegion(entry)
        }
    }

    /**
     * Expects lineIndex on the page file-name line. Unknown keys are skipped. Enum valueOf throws
     * IllegalArgumentException for an unknown name, which ends construction through the init
     * catch.
     */
    private fun parsePage(lines: List<String>): Page {
        val page = Page()
        // The resolved name is also the key that dispose later passes to textureModel.release.
        page.name = resolvePath(lines[lineIndex].trim())
        page.pageTexture = if (fromAssets) {
            textureModel.acquireAsset(page.name, premultiplied)
        } else {
            textureModel.acquireFile(page.name, premultiplied)
        }
        pages.add(page)
        var lineStr = lines[++lineIndex]
        while (lineIndex != lines.size){
            if (lineStr.indexOf(':') == -1)
                break
            val splits = splitFields(lineStr)
            when(splits[0]){
                "filter" -> {
                    page.minFilter = Texture.TextureFilter.valueOf(splits[1])
                    page.magFilter = Texture.TextureFilter.valueOf(splits[2])
                    // Whether mipmaps are used depends on the min filter alone.
                    page.useMipMaps = page.minFilter.isMipMap()
                }
                "repeat" -> {
                    // "repeat: xy" sets both axes. A value with neither letter, such as "none",
                    // leaves both at ClampToEdge.
                    if (splits[1].indexOf('x') != -1)
                        page.uWrap = Texture.TextureWrap.Repeat
                    if (splits[1].indexOf('y') != -1)
                        page.vWrap = Texture.TextureWrap.Repeat
                }
                "format" -> {
                    page.format = Pixmap.Format.valueOf(splits[1])
                }
                "size" -> {
                    page.width = parseFloat(splits[1], 0f)
                    page.height = parseFloat(splits[2], 0f)
                }
                "pma" -> {
                    page.pma = parseBoolean(splits[1])
                }
            }
            lineStr = lines[++lineIndex]
        }

        // Applied once, after all header keys are read, so a missing filter or repeat line leaves
        // the Nearest and ClampToEdge defaults on the texture.
        page.pageTexture.setWrap(page.uWrap, page.vWrap)
        page.pageTexture.setFilter(page.minFilter, page.magFilter)
        return page
    }

    /**
     * Expects lineIndex on the region name line and returns on the next line without a colon.
     */
    private fun parseRegion(lines: List<String>): TextureAtlasData.Region {
        val entry = TextureAtlasData.Region()
        entry.name = lines[lineIndex].trim()
        var lineStr = lines[++lineIndex]
        while (lineIndex != lines.size){
            if (lineStr.indexOf(':') == -1)
                break
            val splits = splitFields(lineStr)
            when(splits[0]){
                "rotate" ->{
                    when (splits[1]){
                        "true" -> {
                            entry.rotate = true
                            entry.degrees = 90
                        }
                        "false" -> {
                            entry.rotate = false
                            entry.degrees = 0
                        }
                        else -> {
                            entry.degrees = parseInt(splits[1], 0)
                        }
                    }
                }
                "xy" ->{
                    entry.left = parseInt(splits[1], 0)
                    entry.top = parseInt(splits[2], 0)
                }
                "size" ->{
                    entry.width = parseInt(splits[1], 0)
                    entry.height = parseInt(splits[2], 0)
                }
                "orig" ->{
                    entry.originalWidth = parseInt(splits[1], 0)
                    entry.originalHeight = parseInt(splits[2], 0)
                }
                "index" ->{
                    entry.index = parseInt(splits[1], -1)
                }
                "offset" ->{
                    entry.offsetX = parseFloat(splits[1], 0f)
                    entry.offsetY = parseFloat(splits[2], 0f)
                }
                "offsets" ->{
                    entry.offsetX = parseFloat(splits[1], 0f)
                    entry.offsetY = parseFloat(splits[2], 0f)
                    entry.originalWidth = parseInt(splits[3], 0)
                    entry.originalHeight = parseInt(splits[4], 0)
                }
                "bounds" ->{
                    entry.left = parseInt(splits[1], 0)
                    entry.top = parseInt(splits[2], 0)
                    entry.width = parseInt(splits[3], 0)
                    entry.height = parseInt(splits[4], 0)
                }
            }

            lineStr = lines[++lineIndex]
        }

        return entry
    }

    /**
     * For a rotated entry the rectangle taken from the texture swaps width and height. Example:
     * packed 10x20 rotated gives a 20x10 texture rectangle, with width set to originalHeight.
     * Region.originalWidth/originalHeight keep the constructor's texture-rectangle size, while
     * width and height are replaced by the entry's original size.
     */
    private fun addRegion(region: TextureAtlasData.Region) {
        val page = region.page as Page

        val texture = page.pageTexture
        val x = region.left
        val y = region.top
        val width = if (region.rotate) region.height else region.width
        val height = if (region.rotate) region.width else region.height
        val atlasRegion = Region(texture, x, y, width, height)
        atlasRegion.width = if (region.rotate) region.originalHeight else region.originalWidth
        atlasRegion.height = if (region.rotate) region.originalWidth else region.originalHeight
        atlasRegion.rotated = region.rotate
        atlasRegion.name = region.name
        atlasRegion.rotation = region.degrees
        atlasRegion.index = region.index
        atlasRegion.offsetX = region.offsetX
        atlasRegion.offsetY = region.offsetY
        regions.add(atlasRegion)
    }

    /**
     * Callers only pass lines that contain ':'. Example: "  xy: 10, 20 " gives ["xy", "10", "20"].
     * The key comes first and each comma-separated value follows.
     */
    private fun splitFields(line: String): ArrayList<String>{
        val results = ArrayList<String>()
        val trimmed = line.trim()
        val colonIndex = trimmed.indexOf(':')

        results.add(trimmed.substring(0, colonIndex))
        var rest = trimmed.substring(colonIndex + 1).trim()
        var commaIndex = rest.indexOf(',')
        while (commaIndex != -1){
            val field = rest.substring(0, commaIndex)
            results.add(field)
            rest =rest.substring(commaIndex + 1).trim()
            commaIndex = rest.indexOf(',')
        }

        results.add(rest.trim())

        return results
    }

    private fun parseBoolean(value: String): Boolean {
        // Empty text gives false. Otherwise the result is true only for "true" in any letter case.
        return if (value.isEmpty()) java.lang.Boolean.FALSE else value.toBoolean()
    }

    /**
     * Only an empty string falls back to defValue. Non-numeric text throws NumberFormatException.
     */
    private fun parseFloat(value: String, defValue: Float): Float {
        return if (value.isEmpty()) {
            defValue
        } else value.toFloat()
    }

    private fun parseInt(value: String, defValue: Int): Int {
        return if (value.isEmpty()) {
            defValue
        } else value.toInt()
    }

    /**
     * Linear scan in parse order. The first region whose name equals the argument wins, and a null
     * name never matches.
     */
    fun findRegion(name: String): Region? {
        for (region in regions) {
            if (region.name.equals(name)) {
                return region
            }
        }
        return null
    }

    /**
     * Releases textures by the resolved page names. It is also called from init after a partial
     * load, when only the pages parsed so far are listed.
     */
    override fun dispose() {
        for (page in pages) {
            textureModel.release(page.name)
        }
    }

    inner class Page : TextureAtlasData.Page(){
        lateinit var pageTexture: Texture
        private val pixelFormat = PixelFormat.RGBA_8888
        var minFilter = Texture.TextureFilter.Nearest
        var magFilter = Texture.TextureFilter.Nearest
        var uWrap = Texture.TextureWrap.ClampToEdge
        var vWrap = Texture.TextureWrap.ClampToEdge
        var name = ""
    }

    inner class Region(texture: Texture, x: Int, y: Int, width: Int, height: Int) : AtlasRegionBase(texture, x, y, width, height) {
        var name: String? = null
        var offsetX = 0f
        var offsetY = 0f
        var originalWidth: Int = width
            private set
        var originalHeight: Int = height
            private set
        var width: Int = width
        var height: Int = height
        var rotated = false
        var rotation = 0
        var index = -1
    }

}

package com.misadex.ipspace

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * A small sample role's resources, as its download unpacks them into the role's directory (`<ext>/<roleID>`),
 * made on small input for the tests and the start (StartApp serves them from the server stand-in).
 */
object SampleRole {
    /** A plain PNG of [w]x[h]. */
    fun png(file: File, w: Int = 2, h: Int = 2): File = file.also {
        it.parentFile.mkdirs()
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", it)
    }

    /** The pendant's resources: `pendant/pendant.json` and one Spine skeleton (idle, tap) in `pendant/spine`. */
    fun pendant(roleDir: File, tapText: String) {
        val dir = File(roleDir, "pendant")
        val spine = File(dir, "spine")
        png(File(spine, "role.png"))
        File(spine, "role.atlas").writeText("role.png\nsize:2,2\nbody\nbounds:0,0,2,2\n")
        File(spine, "role.json").writeBytes(skeleton("idle", "tap"))
        File(dir, "pendant.json").writeText(
            """{"spineWidth":300,"spineHeight":300,"defaultAnimation":"idle","tapAnimation":"tap","tapText":"$tapText",
              |"zyHostAreaOffset":"","sxHostAreaOffset":"","bottomHostAreaOffset":"","runLoopAnimation":"","roleName":"小宝",
              |"catapultMinLen":100,"catapultMaxLen":600,"catapultVelocity":3000,"dockSpineWidth":150,"dockSpineHeight":150}""".trimMargin())
    }

    /** The script wallpaper's resources: `wallpaper/wallpaper.png` and the role's scene script; returns that folder. */
    fun wallpaper(roleDir: File, script: String): File = File(roleDir, "wallpaper").apply {
        png(File(this, "wallpaper.png"), 4, 4)
        File(this, "wallpaper.js").writeText(script)
    }

    /** The config wallpaper's scenes (`wallpaper/wallpaper.json`), each (sceneID, sceneType, roleID), default, weight 10. */
    fun scenes(roleDir: File, vararg scenes: Triple<Int, Int, Int>) = File(roleDir, "wallpaper/wallpaper.json").apply {
        parentFile.mkdirs()
        writeText("""{"IniScene":{"key":[${scenes.joinToString { "\"${it.first}\"" }}],"data":[""" + scenes.joinToString {
            """{"sceneID":${it.first},"sceneType":${it.second},"roleID":${it.third},"weight":10,"isDefault":1}"""
        } + "]}}")
    }

    /** A Spine 4.0 binary skeleton: one bone, one slot showing region "body", the given animations (no timelines). */
    private fun skeleton(vararg animations: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        val o = DataOutputStream(bytes)
        fun str(s: String) = o.apply { writeByte(s.length + 1); writeBytes(s) }
        fun floats(vararg v: Float) = v.forEach { o.writeFloat(it) }
        o.writeLong(0); str("4.0.64"); floats(0f, 0f, 100f, 100f); o.writeBoolean(false)
        o.writeByte(1); str("body") // the string table
        o.writeByte(1); str("root"); floats(0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f); o.write(byteArrayOf(0, 0)) // bones
        o.writeByte(1); str("body"); o.writeByte(0); o.writeInt(-1); o.writeInt(-1); o.write(byteArrayOf(1, 0)) // slots
        o.write(byteArrayOf(0, 0, 0)) // no constraints
        o.write(byteArrayOf(1, 0, 1, 1, 0, 0, 0)); floats(0f, 0f, 0f, 1f, 1f, 100f, 100f); o.writeInt(-1) // default skin
        o.write(byteArrayOf(0, 0)) // no more skins, no events
        o.writeByte(animations.size); animations.forEach { str(it); o.write(ByteArray(9)) }
        return bytes.toByteArray()
    }
}

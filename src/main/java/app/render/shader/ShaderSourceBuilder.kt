/*
 * Builds GLSL ES 3.00 source text for the renderer's vertex and fragment shaders from a shader
 * type and feature flags. The vertex builder declares attributes, uniforms and outputs for the
 * chosen flags, and always declares a std140 Matrices block holding u_project and then u_view,
 * which the renderer fills from one uniform buffer. The fragment builder reads the varyings the
 * vertex shader writes (v_texture_coord, v_color and v_alpha_coord), so both must be built with
 * agreeing flags. An optional u_alpha scales the final alpha.
 */
package app.render.shader

import logging.Logger
import com.oplus.renderdesign.element.BaseElement

object ShaderSourceBuilder {
    fun buildFragmentShader(
        colorType: BaseElement.ShaderType,
        hasAlpha: Boolean,
        hasAlphaCoord: Boolean = false,
    ): String {
        val fragmentSource = StringBuilder("#version 300 es\n")
        // External-image samplers need this extension, declared right after the version line, and
        // only OES and LOTTIE get it.
        if (colorType === BaseElement.ShaderType.OES || colorType === BaseElement.ShaderType.LOTTIE) {
            fragmentSource.append("#extension GL_OES_EGL_image_external_essl3 : require\n")
        }
        fragmentSource.append("precision mediump float;\n")
        when (colorType) {
            BaseElement.ShaderType.TEXTURE -> fragmentSource.append("uniform sampler2D u_texture_2D;\nin vec2 v_texture_coord;\n")
            BaseElement.ShaderType.COLOR -> fragmentSource.append("in vec4 v_color;\n")
            BaseElement.ShaderType.OES, BaseElement.ShaderType.LOTTIE -> {
                fragmentSource.append("uniform samplerExternalOES u_texture_2D;\nin vec2 v_texture_coord;\n")
                if (hasAlphaCoord) {
                    fragmentSource.append("in vec2 v_alpha_coord;\n")
                }
            }
            BaseElement.ShaderType.SPINE -> {
                fragmentSource.append("uniform sampler2D u_texture_2D;\nin vec2 v_texture_coord;\n")
                fragmentSource.append("in vec4 v_color;\n")
            }
            else -> Logger.w("ShaderBuilder", "generateFragmentShader: unknown color type")
        }
        if (hasAlpha) {
            fragmentSource.append("uniform float u_alpha;\n")
        }
        fragmentSource.append("out vec4 fragColor;\n")
        fragmentSource.append("void main() {\n")
        // COLOR outputs the interpolated vertex color, SPINE tints the texture by the vertex
        // color, and every other type samples the texture.
        if (colorType === BaseElement.ShaderType.COLOR) {
            fragmentSource.append("fragColor = v_color;\n")
        } else if (colorType === BaseElement.ShaderType.SPINE) {
            fragmentSource.append("fragColor = v_color * texture(u_texture_2D, v_texture_coord);\n")
        } else {
            // Split-frame sampling takes RGB at v_texture_coord and alpha from the red channel at
            // v_alpha_coord, so the red channel of the other half of the image serves as alpha.
            if (hasAlphaCoord) {
                fragmentSource.append("vec4 color = texture(u_texture_2D, v_texture_coord);\n")
                fragmentSource.append("vec4 alpha_color = texture(u_texture_2D, v_alpha_coord);\n")
                fragmentSource.append("fragColor = vec4(color.rgb, alpha_color.r);\n")
            } else {
                fragmentSource.append("fragColor = texture(u_texture_2D, v_texture_coord);\n")
            }
        }
        if (hasAlpha) {
            // Applied after the color is chosen: an alpha of 0.8 with u_alpha = 0.5 ends as 0.4.
            fragmentSource.append("fragColor.a *= u_alpha;\n")
        }
        fragmentSource.append("}\n")
        return fragmentSource.toString()
    }

    fun buildVertexShader(
        isTextured: Boolean,
        hasModel: Boolean = true,
        hasRatioMove: Boolean = false,
        hasUvMatrix: Boolean = false,
        hasVertexColor: Boolean = false,
        hasAlphaCoord: Boolean = false,
    ): String {
        val vertexSource = StringBuilder("#version 300 es\n")
        // Textured shaders take texture coordinates; untextured ones instead get four corner
        // colors and the quad size for the gradient in main.
        if (isTextured) {
            vertexSource.append("in vec2 a_texCoord;\n")
            vertexSource.append("out vec2 v_texture_coord;\n")
            if (hasAlphaCoord) {
                vertexSource.append("out vec2 v_alpha_coord;\n")
            }
        } else {
            vertexSource.append("uniform vec4 u_color_lt;\n")
            vertexSource.append("uniform vec4 u_color_lb;\n")
            vertexSource.append("uniform vec4 u_color_rt;\n")
            vertexSource.append("uniform vec4 u_color_rb;\n")
            vertexSource.append("uniform float u_width;\n")
            vertexSource.append("uniform float u_height;\n")
            vertexSource.append("out vec4 v_color;\n")
        }
        if (hasVertexColor) {
            vertexSource.append("in vec4 a_color;\n")
            // Untextured shaders already declared v_color above, so it is declared here only for
            // textured ones.
            if (isTextured) {
                vertexSource.append("out vec4 v_color;\n")
            }
        }
        vertexSource.append("in vec3 a_position;\n")
        if (hasUvMatrix) {
            vertexSource.append("uniform mat4 uv_matrix;\n")
        }
        if (hasModel) {
            vertexSource.append("uniform mat4 u_model;\n")
        }
        vertexSource.append("layout (std140) uniform Matrices {\n")
        vertexSource.append("mat4 u_project;\n")
        vertexSource.append("mat4 u_view;\n")
        vertexSource.append("};\n")
        if (hasRatioMove) {
            vertexSource.append("uniform float u_ratio;\n")
            vertexSource.append("uniform float u_move;\n")
        }
        vertexSource.append("void main() {\n")
        // With vertex colors, the z of a_position is ignored and set to 0.
        if (hasModel) {
            if (hasVertexColor) {
                vertexSource.append("gl_Position = u_model * vec4(a_position.xy, 0.0, 1.0);\n")
            } else {
                vertexSource.append("gl_Position = u_model * vec4(a_position, 1.0);\n")
            }
        } else {
            if (hasVertexColor) {
                vertexSource.append("gl_Position = vec4(a_position.xy, 0.0, 1.0);\n")
            } else {
                vertexSource.append("gl_Position = vec4(a_position, 1.0);\n")
            }
        }
        // The model transform comes first, then the view, then the projection, the last two taken
        // from the shared Matrices block.
        vertexSource.append("gl_Position = u_project * u_view * gl_Position;\n")
        if (isTextured) {
            // Ratio and move take precedence over the uv-matrix and alpha-coordinate paths: with
            // u_ratio = 0.5 and u_move = 0.25, x = 1 maps to 0.75.
            if (hasRatioMove) {
                vertexSource.append("v_texture_coord = a_texCoord * vec2(u_ratio,1.0) + vec2(u_move,0.0);\n")
            } else {
                if (hasUvMatrix) {
                    // Halves x before applying the uv matrix: x = 0.2 gives an alpha coordinate of
                    // 0.1 in the left half and a color coordinate of 0.6 in the right half.
                    if (hasAlphaCoord) {
                        vertexSource.append("v_alpha_coord = (uv_matrix * vec4(a_texCoord.x * 0.5, a_texCoord.y, 0.0, 1.0)).xy;\n")
                        vertexSource.append("v_texture_coord = (uv_matrix * vec4((a_texCoord.x + 1.0) * 0.5, a_texCoord.y, 0.0, 1.0)).xy;\n")
                    } else {
                        vertexSource.append("v_texture_coord = (uv_matrix * vec4(a_texCoord, 0.0, 1.0)).xy;\n")
                    }
                } else {
                    // Same halving without a uv matrix.
                    if (hasAlphaCoord) {
                        vertexSource.append("v_texture_coord = vec2((a_texCoord.x + 1.0) * 0.5, a_texCoord.y);\n")
                        vertexSource.append("v_alpha_coord = vec2(a_texCoord.x * 0.5, a_texCoord.y);\n")
                    } else {
                        vertexSource.append("v_texture_coord = a_texCoord;\n")
                    }
                }
            }
        } else {
            // Maps x from [-w/2, w/2] to [0, 1]: with w = 200, x = -100 gives f = 0, so the left
            // edge takes u_color_lt.
            vertexSource.append("float f = (a_position.x + u_width / 2.0) / u_width;\n")
            vertexSource.append("vec4 colorTop = mix(u_color_lt, u_color_rt, f);\n")
            vertexSource.append("vec4 colorBottom = mix(u_color_lb, u_color_rb, f);\n")
            // Same mapping for y: at y = -h/2, f = 0 and v_color is colorTop; at y = h/2 it is
            // colorBottom.
            vertexSource.append("f = (a_position.y + u_height / 2.0) / u_height;\n")
            vertexSource.append("v_color = mix(colorTop, colorBottom, f);\n")
        }
        // Written last, so the per-vertex color replaces any gradient color computed above.
        if (hasVertexColor) {
            vertexSource.append("v_color = a_color;\n")
        }
        vertexSource.append("}\n")
        return vertexSource.toString()
    }
}

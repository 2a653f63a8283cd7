/*
 * Data object for a parsed generate response: the outcome flag, scene, intent, two lists of
 * strings and a numeric id.
 */
package uts.sdk.modules.xwAssist

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GenerateResult (
    @JsonNotNull
    public var ok: Boolean = false,
    @JsonNotNull
    public var scene: String,
    @JsonNotNull
    public var intent: String,
    @JsonNotNull
    public var standard: UTSArray<String>,
    @JsonNotNull
    public var firm: UTSArray<String>,
    @JsonNotNull
    public var rescueId: Number,
) : UTSObject()

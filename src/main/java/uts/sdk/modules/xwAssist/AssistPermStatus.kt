/*
 * Data object for the assist permission state; ime records whether the input method is enabled.
 */
package uts.sdk.modules.xwAssist

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AssistPermStatus (
    @JsonNotNull
    public var ime: Boolean = false
) : UTSObject()

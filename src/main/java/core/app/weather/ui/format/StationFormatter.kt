package core.app.weather.ui.format

import yo.lib.mp.model.location.StationInfo

/** A station as a line of text: "Name (CODE)". */
object StationFormatter {
    fun format(info: StationInfo): String? {
        val code = StationInfo.formatId(info.id)
        val name = info.name ?: return code
        return StationInfo.formatName(name) + " (" + code + ")"
    }
}

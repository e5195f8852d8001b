package rs.lib.mp.locale

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Translates the app's English texts. With no translation a text is its own key; format fills
 * `{0}`, `{1}`, ... with the arguments.
 */
object Translator {
    @JvmStatic
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun translate(key: String?): String = key ?: ""

    @JvmStatic
    fun get(key: String?): String = translate(key)

    @JvmStatic
    fun format(key: String?, vararg args: Any?): String {
        var text = translate(key)
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    /** The name of the system settings app, as in "Open {0}". */
    @JvmStatic
    fun getSettingsName(): String = translate("Settings")

    /** The current locale, such as "en_US". */
    @JvmStatic
    fun getLocale(): String = Locale.getDefault().toString()

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    /** The language part of a locale such as "en_US" or "pt-BR". */
    @JvmStatic
    fun getLanguage(locale: String?): String? = locale?.split('_', '-')?.first()

    /** The language as web addresses write it: "pt_BR" becomes "pt-br". */
    @JvmStatic
    fun toUrlLanguage(language: String): String = language.lowercase(Locale.US).replace('_', '-')

    /** The app's name, as its launcher shows it. */
    @JvmStatic
    fun getAppName(): String {
        val context = lib.core.LibContext.getInstance().context
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}

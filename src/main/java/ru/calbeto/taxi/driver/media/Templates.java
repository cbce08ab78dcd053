package ru.calbeto.taxi.driver.media;

/**
 * Server texts may carry HTML markup; such a text is a template.
 */
public final class Templates {

    public static boolean isTemplate(String text) {
        return text != null && text.indexOf('<') >= 0 && text.indexOf('>') > text.indexOf('<');
    }

    public static Template parse(String text) {
        return new Template(text);
    }

    /**
     * The text with its markup applied and removed; a text without markup as it is.
     */
    public static String expand(String text) {
        return isTemplate(text) ? parse(text).render().toString() : text;
    }
}

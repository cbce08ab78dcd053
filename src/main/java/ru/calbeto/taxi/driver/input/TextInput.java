package ru.calbeto.taxi.driver.input;

/**
 * Поле ввода
 */
public interface TextInput {
    /**
     * Сбрасывает значение поля ввода
     */
    void clear();

    /**
     * @return Значение поля ввода
     */
    String getValue();

    /**
     * @return Признак валидности значения
     */
    boolean isValid();

    /**
     * @return Подсказка по вводу
     */
    String getHint();

    /**
     * @return Признак пустого поля
     */
    boolean isEmpty();

    /**
     * @return Текст ошибки
     */
    String getError();

    /**
     * @return Признак того, что поле ввода сфокусировано
     */
    boolean isFocused();

    /**
     * Устанавливает текущее значение поля ввода
     *
     * @param value Значение поля ввода
     */
    void setValue(CharSequence value);

    /**
     * Устанавливает текст подсказки
     *
     * @param hint Текст подсказки
     */
    void setHint(CharSequence hint);

    /**
     * Устанавливает сообщение об ошибке
     *
     * @param message Текст ошибки
     */
    void setError(CharSequence message);
}

package ru.calbeto.taxi.driver.tablecache;

/**
 * Получатель изображения, загруженного позже.
 */
public interface ImageCallback {
}

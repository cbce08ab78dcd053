package ru.calbeto.taxi.driver.tablecache;

/**
 * Получатель запросов и содержимого таблиц хранилища.
 */
public interface TableListener {
    void requestLoad(int idTable);

    void onContentLoaded(OptionGroup content);

    void onRowLoaded(CommandResult row);
}

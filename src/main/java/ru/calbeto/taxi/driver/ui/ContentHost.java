package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.tablecache.CommandResult;

/**
 * Host of a content page: asks table rows and option groups for it, shows its progress and
 * refreshes its commands and view.
 */
public interface ContentHost {

    CommandResult requestItem(short tableId, String code, int number, boolean userInput);

    void requestOptionGroup(short tableId, int param, boolean withParam);

    void onCommandsChanged();

    void showProgress();

    void hideProgress();

    void refreshView(int listId);
}

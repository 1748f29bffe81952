package com.quatatec.browser.view.popmenu;

/**
 * What the pop menu and the tool box ask for; PopMenuPresenter carries the actions out.
 */
public interface PopMenuActionListener {
    /**
     * This and setEasyReadMode take the wanted state; the click methods carry none.
     */
    void setIncognitoMode(boolean isIncognito);

    void onExit();

    void onDownloadClick();

    void onSettingsClick();

    void onFullScreenClick();

    void onNoImageModeClick();

    void onShare();

    void onStopOrRefresh();

    void onAddQuickClick();

    void onOpenSidebar();

    void onFindInPage();

    void showPageModeDialog();

    void onRotateScreenClick();

    void onSystemRotationClick();

    void setEasyReadMode(boolean isEasyReadMode);

    void onAlwaysLightClick();

    void onDrawPicture();

    void onReadModeClick();

    void onHideMenu();
}

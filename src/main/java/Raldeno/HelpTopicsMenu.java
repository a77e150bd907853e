package Raldeno;

public final class HelpTopicsMenu extends PauseMenu {
    public HelpTopicsMenu() {
        addItem(Application.strings.lookupString("HELP_MENU_CONTROLS"));
        addItem(Application.strings.lookupString("HELP_MENU_GAME_MODES"));
        addItem(Application.strings.lookupString("HELP_HOW_TO_PLAY"));

        setSoftIcons(Resources.bannerImage, Resources.backIcon);
        setSoftLabels(Application.strings.lookupString("SOFT_BUTTON_SELECT"),
                Application.strings.lookupString("SOFT_BUTTON_BACK"));

        if (Application.canvas.displayMode != 3) {
            setHeader(new Font(Application.strings.lookupString("ID_HELP")));
        } else {
            setHeader(new Font(Application.strings.lookupString("ID_HELP")));
        }
    }

    @Override
    protected void onBack() {
        if (Application.canvas.displayMode != 3) {
            Application.getScreenManager().setScene(new PauseMenu(false));
        } else {
            Application.getScreenManager().setScene(new MainMenu());
        }
    }

    @Override
    public void performAction(int index) {
        if (index == 1) {
            Application.getScreenManager().setScene(new HelpMenu());
        } else {
            String text = "";
            TextScrollScreen textScreen = new TextScrollScreen(true, this);

            switch (index) {
                case 0:
                    textScreen.setHeader(new Font(Application.strings.lookupString("HELP_MENU_CONTROLS")));
                    break;
                case 2:
                    textScreen.setHeader(new Font(Application.strings.lookupString("HELP_HOW_TO_PLAY")));
                    break;
            }

            switch (index) {
                case 0:
                    text = Application.strings.lookupString("HELP_CONTROLS");
                    break;
                case 2:
                    text = Application.strings.lookupString("HELP_DISCIPLINES");
                    break;
            }

            textScreen.setSoftIcons(null, Resources.backIcon);
            textScreen.setSoftLabels("", Application.strings.lookupString("SOFT_BUTTON_BACK"));
            textScreen.onShow();
            textScreen.setText(text, "+");
            Application.getScreenManager().setScene(textScreen);
        }
    }

    @Override
    protected void onSelect() {
        performAction(selectedIndex);
    }
}

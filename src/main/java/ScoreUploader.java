/**
 * Talks to the score service for the high-score screen: checks the typed name and password and
 * uploads the selected row, or, started in the SYNCHRO state, sends every row of the current
 * table that has a password. It leaves the screen in the state that shows the outcome.
 */
final class ScoreUploader extends Thread {

    private GameScreen2 screen;

    ScoreUploader(GameScreen2 screen)
    {
        this.screen = screen;
    }

    public void run()
    {
        GameScreen2.applyState(screen, screen.state == 8 ? synchronize() : upload());
        screen.repaintNow();
    }

    // Returns the state that ends the upload of the selected row
    private int upload()
    {
        String name = GameScreen2.nameInputOf(screen).toString();
        String password = GameScreen2.passwordInputOf(screen).toString();
        GameScreen2.applyState(screen, 3);
        int valid = GameScreen2.validate(screen, name, password);
        if (valid == -1)
        {
            return 6;
        }
        if (valid == 1)
        {
            return 7;
        }
        GameScreen2.namesOf(screen)[screen.tableIndex][screen.selectedRow] = name;
        GameScreen2.passwordsOf(screen)[screen.tableIndex][screen.selectedRow] = password;
        GameScreen2.applyState(screen, 5);
        if (GameScreen2.uploadRowOf(screen, screen.selectedRow) != 0)
        {
            return 6;
        }
        screen.saveTable();
        return 2;
    }

    // Returns the state that ends sending the current table's rows that have a password
    private int synchronize()
    {
        int table = screen.tableIndex;
        for (int i = 0; i < 9; i++)
        {
            if (!GameScreen2.emptyRowsOf(screen)[table][i] && !GameScreen2.passwordsOf(screen)[table][i].equals("")
                    && GameScreen2.uploadRowOf(screen, i) != 0)
            {
                return 6;
            }
        }
        screen.saveTable();
        return 2;
    }
}

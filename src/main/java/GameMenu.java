/*
 * Shows a menu of up to three text pages, can open a configured URL, and keeps a launch counter in
 * the persistent record "pc". The constructor reads settings 10–12 and bumps the counter, and
 * onCommand picks which page (state) comes next. update lazily builds the pages through
 * buildScreens, shows the page for state on the call after a change, and feeds input to it on
 * later calls. It then either reports result 4 or ends the application. A disabled menu (no
 * setting 10) makes onCommand return false, and update and getState return 2.
 */
import javax.microedition.lcdui.Image;

// In-game menu page offering a link; counts how often it has been shown
public final class GameMenu implements Runnable {
    private TextWrapper[] screens;
    TextWrapper currentScreen;

    // 0 - main page, 1 - limit reached page, 2 - last page
    int state=0;
    int timeoutMs, timeLimit;

    private String url;
    private boolean hasLink;
    boolean enabled, pendingExit;
    boolean finished;
    private int count, limit;


    // ---------------------------
    //    Constructor
    // ---------------------------
    public GameMenu() {
        // check if wap site is specified, if not disable the menu, otherwise read related data
        url=ResourceStore.getSetting(10);
        // Setting 10 absent disables the whole menu; "nolink" keeps it enabled but leaves out the
        // link soft keys.
        enabled=(url!=null);
        hasLink="nolink".equals(url) ? false : true;
        String timeoutS=ResourceStore.getSetting(11);
        if (timeoutS!=null){
            // Setting 11 holds seconds, so "5" gives 5000; timeoutMs stays 0 when the setting is
            // absent.
            timeoutMs=Integer.parseInt(timeoutS)*1000;
        }
        String countS=ResourceStore.getSetting(12);
        if (countS!=null){
            limit=Integer.parseInt(countS);
            // A limit of 0, or no setting 12, leaves count at 0 and state at 0, so no counter
            // record is touched.
            if (limit!=0){
                byte[] data=ResourceStore.loadRecord("pc");
                if (data!=null){
                    // The counter is stored in a single byte and read back as a signed byte.
                    count=data[0];
                }else{
                    // write initial record
                    data=new byte[1];
                }
                // Each construction counts as one showing: with limit 3, the fourth construction
                // gives count 4 and starts on page 1.
                count++;
                data[0]=(byte)count;
                ResourceStore.saveRecord("pc", data, 1);
                if (count>limit){
                    state=1;
                }
            }
        }
    }

    // ---------------------------
    //      Command processing
    // ---------------------------
    public final boolean onCommand(int command) {
        if (!enabled) return false;
        if (command==2){
            ResourceStore.onMenuNext();
            // Command 2 reopens the main page, or page 1 once the count has passed the limit.
            if ((count<=limit))
                state=0;
            else
                state=1;
        }else if (command==4){
            pendingExit=false;
            state=2;
        }else{
            return false;
        }
        return true;
    }

    public final int update(int commandId) {
        if (!enabled){
            return 2;
        }
        if (finished){
            return 0;
        }
        int result=0;
        if (screens==null){
            buildScreens();
        }
        // A page change only shows the new page on this call; input is handled from the next call
        // on, so commandId is dropped on the switching call.
        if (currentScreen==null || currentScreen!=screens[state]){
            currentScreen=screens[state];
            currentScreen.show();
        }else{
            int[] xy;
            if ((xy=currentScreen.handleInput(commandId))!=null){
                // Soft key values set in buildScreens are tested here in xy[1]: 1 and 5 leave the
                // menu with result 4, 24 opens the url and ends, and 6 ends without opening it.
                if (xy[1]==1){
                    pendingExit=true;
                    result=4;
                }else if (xy[1]==24){
                    GameMidlet.openUrl(url);
                    finished=true;
                }else if (xy[1]==5){
                    pendingExit=true;
                    result=4;
                }else if (xy[1]==6){
                    finished=true;
                }
            }
        }
        // Leaving resets to the main page and drops the pages so that the next use rebuilds them
        // with the current count.
        if (result!=0){
            state=0;
            ResourceStore.onMenuClosed();
            currentScreen=null;
            screens=null;
        }
        if (finished){
            // Any exception from destroyApp is ignored; finished stays set, so later calls return
            // 0 at once.
            try{
                GameMidlet.instance.destroyApp(false);
            }catch (Exception ex){}
        }
        return result;
    }

    // ---------------------------
    //      Screen building
    // ---------------------------
    public final void run() {
    }

    public final void buildScreens() {
        String tempS=ResourceStore.getText(262165);
        String noteS;
        if (limit>0){
            // append visits left info
            tempS+="\\n"+ResourceStore.format(ResourceStore.getText(262166), new String[]{""+(limit-count+1)});
            if (count>limit)
                noteS=ResourceStore.getText(262167);
            else
                noteS=ResourceStore.getText(262168);
        }else{
            noteS=ResourceStore.getText(262168);
        }
        String nextEntry, nextTime;
        if (hasLink){
            // put link reference to the 'next entry' field
            ResourceStore.registerLink(24, 262169, null, 0);
            // With a link, id 24 is registered for text 262169 before the page texts that offer it
            // are built.
            nextEntry=noteS+"\\n"+ResourceStore.getText(327680);
            nextTime=ResourceStore.getText(327681);
        }else{
            nextTime=ResourceStore.getText(327682);
            nextEntry=noteS+"\\n"+nextTime;
        }

        // the first screen is with continue button
        screens=new TextWrapper[3];
        String titleS=ResourceStore.getText(327683);
        screens[0]=new TextWrapper();
        screens[0].init(1, 2, 0);
        screens[0].setTitle(titleS, (Image) null, 1);
        screens[0].addItem(1, 1, tempS, null, 0);
        screens[0].softKeys[0]=1;
        // Page 0 has only soft key 1, which update turns into result 4.
        screens[0].layout(176, 204, false);

        // the second screen - shown when the limit is reached
        screens[1]=new TextWrapper();
        screens[1].init(1, 2, 0);
        screens[1].setTitle(titleS, (Image) null, 1);
        screens[1].addItem(1, 1, nextEntry, null, 0);
        if (hasLink){
            screens[1].softKeys[0]=24;
        }
        screens[1].softKeys[1]=6;
        screens[1].layout(176, 204, false);

        // the third screen
        screens[2]=new TextWrapper();
        screens[2].init(1, 2, 0);
        screens[2].setTitle(titleS, (Image) null, 1);
        screens[2].addItem(1, 1, nextTime, null, 0);
        if (hasLink){
            screens[2].softKeys[0]=24;
        }
        // Past the limit, the third page's second key ends the application (6); otherwise it
        // closes the menu (5).
        if (count>limit){
            screens[2].softKeys[1]=6;
        }else{
            screens[2].softKeys[1]=5;
        }
        screens[2].layout(176, 204, false);

    }

    public final String getUrl() {
        if (!enabled) return null;
        // Returns text resource 35, not the url read from setting 10.
        return ResourceStore.getText(35);
    }

    public final int getState() {
        // Agrees with update, which also returns 2 when the menu is disabled.
        if (enabled)
            return 4;
        return 2;
    }

}

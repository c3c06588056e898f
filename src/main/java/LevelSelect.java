/*
 * Shows per-level score tables: an optional list of levels and a detail page listing five stored
 * scores for the chosen level. Scores live in the static records array, which is sized from the
 * level names and saved as ints in the record "hs" by saveRecords and loadRecords. onCommand picks
 * the starting page, and update builds the pages lazily, fills the detail page each time it is
 * entered and steps back through jumpTargets, returning 1 when the view is left. The static dims
 * array carries the level count, values per score, selected level and page mode between these
 * methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class LevelSelect{
    // ---------------------------
    //      Member variables
    // ---------------------------
    private TextWrapper[] screens;
    TextWrapper currentScreen;
    /**
     * Back target per page: the index is the page mode, the value is the mode to go to, and -7
     * means leave.
     */
    private int[] jumpTargets;
    private boolean replay;
    private static String[][] levelNames;
    /**
     * Indexed [level][row][value]; six rows are allocated, but save, load, reset and the detail
     * page use only rows 0–4.
     */
    static int[][][] records;
    static int[] dims;
    // [0] - número total de instâncias de nível
    // [1] - número de valores por registro
    // [2] - current selected level
    // [3] - current screen mode


    // ---------------------------
    //       Constructor
    // ---------------------------
    public LevelSelect() {
        dims =new int[5];
        String[][] names=GameMidlet.instance.getLevelNames();
        dims[0]=names.length;
        dims[1]=1;
        // Entries are zero after allocation and loadRecords overwrites them only when "hs" exists;
        // it must run after dims[0] and dims[1] are set, because its loops read them.
        records=new int[dims[0]][6][dims[1]];
        loadRecords();
    }
    
    // ---------------------------
    //       Command handling
    // ---------------------------
    public final boolean onCommand(int command){
        replay =command==1;
        // With a single level or in replay mode, the list is skipped and the detail page opens
        // directly.
        if (dims[0]!=1&&!replay){
            dims[3]=0;
        }else{
            dims[3]=1;
        }
        // Returns false for commands 1 and 2 and true for any other.
        if (command!=2&&command!=1){
            return true;
        }
        return false;
    }

    public final int update(int commandId) {
        GameMidlet.forceRepaint = true;
        int result=0;
        if (screens==null) buildScreens();
        if (currentScreen!=screens[dims[3]]){
            currentScreen=screens[dims[3]];
            if (dims[3]==1){
                // go back to the level list only when there is a choice of levels
                if (!replay&&dims[0]>1)
                    jumpTargets[1]=0;
                else
                    jumpTargets[1]=-7;
                // The detail page's title and text come from dims[2] each time the page is
                // entered.
                currentScreen.setTitle(levelNames[dims[2]][0], (Image) null, 1);
                String tempS="";
                // Five lines, one per stored row, joined by "\\n" with no separator after the
                // last.
                for (int i=1; i <= 5; i++) {
                    tempS+=formatLevelLine(dims[2],i);
                    if (i<5)
                        tempS+="\\n";
                }
                currentScreen.addItem(0, 1, tempS, null, -1);
                currentScreen.layout(176, 204, false);
            }
            currentScreen.show();
        }else{
            int[] xy;
            if ((xy=currentScreen.handleInput(commandId))!=null){
                result=0;
                if (xy[0]==0){
                    if (xy[1]==5){
                        // The back key follows jumpTargets: from the detail page to the list (0)
                        // or out (-7), and from the list always out.
                        dims[3]=jumpTargets[dims[3]];
                        if (dims[3]==-7){
                            result=1;
                            currentScreen=null;
                            screens=null;
                        }
                    }
                }else if (xy[0]==1&&dims[3]==0){
                    // level selected
                    dims[2]=xy[1];
                    // xy[1] carries the list entry's index, which buildScreens sets to the level
                    // number.
                    dims[3]=1;
                }
            }
        }
        return result;
    }

    /**
     * Ignores level and reads dims[2]; i is 1-based, so i=2 gives "2. " plus the formatted score
     * of row 1 and a trailing space.
     */
    private static String formatLevelLine(int level, int i){
        String tempS=""+i+". ";
        for (int j=0; j<1; j++){
            tempS+=GameMidlet.instance.formatScore(records[dims[2]][i-1][0]);
            if (i!=0) tempS+=" ";
        }
        return tempS;
    }

    static void saveRecords(){
        try{
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            DataOutputStream dos=new DataOutputStream(baos);
            // Layout is five rows of dims[1] ints for each level, 4 bytes per big-endian int, so 3
            // levels give 60 bytes.
            for (int level=0; level < (dims[0]); level++) {
                for (int i=0; i < 5; i++) {
                    for (int j=0; j < (dims[1]); j++) {
                        dos.writeInt(records[level][i][j]);
                    }
                }
            }
            ResourceStore.saveRecord("hs", baos.toByteArray(), 0);
            dos.close();
            baos.close();
        }catch (Exception e){}
    }

    private static void loadRecords(){
        try{
            byte[] temp=ResourceStore.loadRecord("hs");
            if (temp!=null){
                ByteArrayInputStream bais=new ByteArrayInputStream(temp);
                DataInputStream dis=new DataInputStream(bais);
                for (int i=0; i < (dims[0]); i++) {
                    for (int j=0; j < 5; j++) {
                        for (int k=0; k < (dims[1]); k++) {
                            // A record shorter than expected makes readInt throw EOFException,
                            // which the catch ignores, leaving the remaining entries as they were
                            // (zero on the first load).
                            records[i][j][k]=dis.readInt();
                        }
                    }
                }
                dis.close();
                bais.close();
            }
        }catch (Exception e){}
    }

    public final void resetRecords(){
        for (int i=0; i < (dims[0]); i++) {
            for (int j=0; j < 5; j++) {
                for (int k=0; k < (dims[1]); k++) {
                    records[i][j][k]=0;
                }
            }
        }
        // Saves at once so that the cleared table also replaces the stored one.
        saveRecords();
    }

    public final void buildScreens() {
        levelNames=GameMidlet.instance.getLevelNames();
        screens=new TextWrapper[2];
        jumpTargets=new int[2];
        // The list page exists only when there is more than one level; with one level, onCommand
        // always picks mode 1, so screens[0] stays null.
        if (dims[0]!=1){
            screens[0]=new TextWrapper();
            jumpTargets[0]=-7;
            screens[0].init(0, dims[0], 1);
            screens[0].setTitle(ResourceStore.getText(32), (Image) null, 1);
            for (int i=0; i < dims[0]; i++) {
                // Level i is shown locked (text 131086, style 1) while the previous slot's level
                // value is below 9; level 0 is always open.
                if (i>0&&GameScreen.getSlotLevel(i-1)<9){
                    screens[0].addItem(i, 0, ResourceStore.getText(131086), null, i);
                    screens[0].itemStyles[i]=1;
                }else{
                    screens[0].addItem(i, 0, levelNames[i][0], null, i);
                }
            }
            screens[0].softKeys[0]=0;
            screens[0].softKeys[1]=5;
            screens[0].layout(176, 204, false);
        }
        screens[1]=new TextWrapper();
        screens[1].init(1, 1, 0);
        // The detail page gets its title and text in update each time it is entered; its key 5
        // leads back.
        screens[1].softKeys[1]=5;
    }
}

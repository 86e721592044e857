/*
 * Keeps three kinds of layers, logic (ScreenLifecycle), video (GameScene) and input (ScreenInput),
 * each in a two-row table: row 1 holds registered layers by slot and row 0 is the ordered list of
 * active layers. Registration returns an int id whose range tells the kind: 0 to 11 logic, 12 to
 * 23 video, 24 to 35 input. Changes to the active lists are queued with postCommand and take
 * effect only in applyCommands, which calls the entry or exit hook of each layer it adds or
 * removes. Each frame the update, paint, tick and key methods walk the active lists from index 0
 * upward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LayerSystem {

    /**
     * One queued change: target is the resolved layer object, and data is passed to enter or
     * onShow, or names the reference layer for the move commands.
     */
    private static final class Command
    {
        public byte layerType;
        public byte command;
        public Object target;
        public Object data;

        public Command()
        {
        }
    }

    public static final byte Cmd_Show = 0;
    public static final byte Cmd_Push = 1;
    public static final byte Cmd_Close = 2;
    public static final byte Cmd_MoveUpBy = 3;
    public static final byte Cmd_MoveDownBy = 4;
    /**
     * Clear empties all three active lists at once, whatever layer the command names.
     */
    public static final byte Cmd_Clear = 5;

    private final static byte LAYER_TYPE_LOGIC = 0;
    private final static byte LAYER_TYPE_VIDEO = 1;
    private final static byte LAYER_TYPE_INPUT = 2;

    public final static byte LAYERS_MAX_PER_TYPE = 12;
    /**
     * Size of the command queue, reset to empty by each applyCommands.
     */
    public final static byte COMMAND_COUNT_MAX = 10;

    private byte logicCount; // ilosc wpisow
    private ScreenLifecycle[][] logicLayers; // 0 == pracujaca, 1 = dostepna
    private byte videoCount;
    private GameScene[][] videoLayers;
    private byte inputCount;
    private ScreenInput[][] inputLayers;
    /**
     * True only while applyCommands runs, so calls made from layer hooks on the same thread can be
     * detected.
     */
    private boolean applying;
    public byte commandCount;
    private Command commands[];

    public LayerSystem()
    {
        logicLayers = new ScreenLifecycle[2][LAYERS_MAX_PER_TYPE];
        videoLayers = new GameScene[2][LAYERS_MAX_PER_TYPE];
        inputLayers = new ScreenInput[2][LAYERS_MAX_PER_TYPE];
        logicCount = 0;
        videoCount = 0;
        inputCount = 0;
        commands = new Command[COMMAND_COUNT_MAX];

        // Command slots are created once and reused, so posting allocates nothing.
        for(byte q = 0; q < COMMAND_COUNT_MAX; q++)
            commands[q] = new Command();

        commandCount = 0;
        applying = false;
    }


    public final synchronized int addLogicLayer(ScreenLifecycle layer)
    {
        byte q;
        // Takes the first empty slot; nothing in this class clears row 1, so at most twelve layers
        // per kind can ever be registered.
        for(q = 0; q < LAYERS_MAX_PER_TYPE; q++)
            if(logicLayers[1][q] == null)
                break;

        if(q == LAYERS_MAX_PER_TYPE)
            throw new RuntimeException("LayerSystem : maximum number of registered logic layers reached!");

        logicLayers[1][q] = layer;
        return q;
    }

    public final synchronized int addVideoLayer(GameScene layer)
    {
        byte q;
        for(q = 0; q < LAYERS_MAX_PER_TYPE; q++)
            if(videoLayers[1][q] == null)
                break;

        if(q == LAYERS_MAX_PER_TYPE)
            throw new RuntimeException("LayerSystem : maximum number of registered video layers reached!");

        videoLayers[1][q] = layer;
        // Video ids are offset by 12, e.g. slot 3 returns 15.
        return (q+LAYERS_MAX_PER_TYPE);
    }

    public final synchronized int addInputLayer(ScreenInput layer)
    {
        byte q;
        for(q = 0; q < LAYERS_MAX_PER_TYPE; q++)
            if(inputLayers[1][q] == null)
                break;
        if(q == LAYERS_MAX_PER_TYPE)
            throw new RuntimeException("LayerSystem : maximum number of registered input layers reached!");

        inputLayers[1][q] = layer;
        // Input ids are offset by 24, e.g. slot 3 returns 27.
        return (q+(2*LAYERS_MAX_PER_TYPE));
    }

    private synchronized ScreenLifecycle getLogicLayer(int layerId)
    {
        // Rejects ids outside the kind's range or naming an empty slot.
        if((layerId < 0) || (layerId >= LAYERS_MAX_PER_TYPE) || (logicLayers[1][layerId] == null))
            throw new RuntimeException("LayerSystem : logic layer id "+layerId+" is invalid.");

        return logicLayers[1][layerId];
    }

    private synchronized GameScene getVideoLayer(int layerId)
    {
        // The offset is removed first, so an error message reports the slot number and not the id
        // passed in.
        layerId -= LAYERS_MAX_PER_TYPE;
        if((layerId < 0) || (layerId >= LAYERS_MAX_PER_TYPE) || (videoLayers[1][layerId] == null))
            throw new RuntimeException("LayerSystem : video layer id "+layerId+" is invalid.");

        return videoLayers[1][layerId];
    }

    private synchronized ScreenInput getInputLayer(int layerId)
    {
        layerId -= (2*LAYERS_MAX_PER_TYPE);
        if((layerId < 0) || (layerId >= LAYERS_MAX_PER_TYPE) || (inputLayers[1][layerId] == null))
            throw new RuntimeException("LayerSystem : input layer id "+layerId+" is invalid.");

        return inputLayers[1][layerId];
    }


    public final synchronized void postCommand(byte cmd, int id)
    {
        // Methods share one monitor, so another thread simply waits; this check fires only when a
        // layer hook called by applyCommands posts on the same thread.
        if(applying)
            throw new RuntimeException("LayerSystem : you cannot post layer commands form connect/disconnect methods or any threads while applying layer commands!");

        if(commandCount >= COMMAND_COUNT_MAX)
            throw new RuntimeException("LayerSystem : maximum number of layer commands reached!");

        Object target; byte layerType;
        // The id range picks the kind, and any id of 24 or more goes to the input lookup, which
        // rejects ids above 35.
        if(id < LAYERS_MAX_PER_TYPE)
        {
            layerType = LAYER_TYPE_LOGIC;
            target = getLogicLayer(id);
        }
        else if(id < (2*LAYERS_MAX_PER_TYPE))
        {
            layerType = LAYER_TYPE_VIDEO;
            target = getVideoLayer(id);
        }
        else
        {
            layerType = LAYER_TYPE_INPUT;
            target = getInputLayer(id);
        }

        Command c = commands[commandCount];
        c.command = cmd;
        c.layerType = layerType;
        c.target = target;
        // Cleared because the slot is reused and may still hold data from an earlier command.
        c.data = null;


        commandCount++;



    }

    /**
     * Validation and queuing happen in postCommand; the monitor is reentrant, so the data is
     * written to the new slot before any other thread can post.
     */
    public final synchronized void postCommandWithData(byte cmd, int layerId, Object data)
    {
        postCommand(cmd, layerId);
        // postCommand just incremented commandCount, so the new command is the last one.
        Command c = commands[commandCount-1];
        c.data = data;
    }



    public final synchronized void applyCommands()
    {
        applying = true;
        byte q = 0;
        byte scanFrom, scanTo, index;

        // Applies commands in posting order: q walks up from slot 0 while commandCount counts
        // down, so the queue is empty at the end and the next post reuses slot 0.
        while(commandCount > 0)
        {
            Command c = commands[q];

            // The command's target is ignored, but posting still required a valid id; row 1 is
            // untouched, so cleared layers keep their ids and can be shown again.
            if(c.command == Cmd_Clear)
            {
                // czysci wszystkie warstwy bez exit i release
                for(byte a = 0; a < logicCount; a++)  logicLayers[0][a] = null;
                for(byte a = 0; a < videoCount; a++)  videoLayers[0][a] = null;
                for(byte a = 0; a < inputCount; a++)  inputLayers[0][a] = null;

                logicCount = 0;
                videoCount = 0;
                inputCount = 0;
            }
            else
            {
                switch(c.layerType)
                {
                    case LAYER_TYPE_LOGIC:

                        switch(c.command)
                        {
                            case Cmd_Show:
                                // Show appends at the end of the active list, so the layer runs
                                // after the ones already active.
                                if(logicCount >= LAYERS_MAX_PER_TYPE)
                                    throw new RuntimeException("LayerSystem : Maximum logic layers count reached!");
                                logicLayers[0][logicCount] = (ScreenLifecycle) c.target;
                                logicLayers[0][logicCount].enter(c.data);
                                logicCount++;
                                break;
                            case Cmd_Push:
                                if(logicCount >= LAYERS_MAX_PER_TYPE)
                                    throw new RuntimeException("LayerSystem : Maximum logic layers count reached!");
                                // Push shifts every entry up one place and puts the layer at index
                                // 0; the count check above keeps the shift inside the array.
                                for(byte a = logicCount; a > 0; a--)
                                    logicLayers[0][a] = logicLayers[0][a-1];
                                logicLayers[0][0] = (ScreenLifecycle) c.target;
                                logicLayers[0][0].enter(c.data);
                                logicCount++;
                                break;
                            case Cmd_Close:
                                // Removes only the first matching entry; nothing stops a layer
                                // being added twice, and a layer not active throws.
                                for(index = 0; index < logicCount; index++)
                                    if(logicLayers[0][index] == c.target)
                                        break;
                                if(index == logicCount)
                                    throw new RuntimeException("LayerSystem : Could not remove logic layer!");

                                // exit runs before the entry is removed and the rest are shifted
                                // down.
                                logicLayers[0][index].exit();

                                for(; index < logicCount-1; index++)
                                    logicLayers[0][index] = logicLayers[0][index+1];
                                logicCount--;
                                break;
                            case Cmd_MoveUpBy:
                                // MoveUpBy puts target just before the reference layer held in
                                // data, e.g. [A,B,C,D] with target D and reference B becomes
                                // [A,D,B,C], and target A with reference C becomes [B,A,C,D].
                                scanFrom = 0;
                                scanTo = 0;
                                for(; scanFrom < logicCount; scanFrom++)
                                    if(logicLayers[0][scanFrom] == c.target)
                                        break;

                                for(; scanTo < logicCount; scanTo++)
                                    if(logicLayers[0][scanTo] == c.data)
                                        break;

                                if((scanFrom == logicCount) || (scanTo == logicCount))
                                    throw new RuntimeException("LayerSystem : Could not move the logic layer!");

                                // Only one of these two loops does any work, depending on whether
                                // target starts after or before the reference.
                                for(; scanFrom > scanTo; scanFrom--)
                                    logicLayers[0][scanFrom] = logicLayers[0][scanFrom-1];
                                for(; scanFrom < scanTo-1; scanFrom++)
                                    logicLayers[0][scanFrom] = logicLayers[0][scanFrom+1];
                                logicLayers[0][scanFrom] = (ScreenLifecycle) c.target;
                                break;
                            case Cmd_MoveDownBy:
                                // MoveDownBy puts target just after the reference layer, e.g.
                                // [A,B,C,D] with target A and reference C becomes [B,C,A,D], and
                                // target D with reference B becomes [A,B,D,C].
                                scanFrom = 0;
                                scanTo = 0;

                                for(; scanFrom < logicCount; scanFrom++)
                                    if(logicLayers[0][scanFrom] == c.target)
                                        break;

                                for(; scanTo < logicCount; scanTo++)
                                    if(logicLayers[0][scanTo] == c.data)
                                        break;

                                if((scanFrom == logicCount) || (scanTo == logicCount))
                                    throw new RuntimeException("LayerSystem : Could not move the logic layer!");

                                for(; scanFrom < scanTo; scanFrom++)
                                    logicLayers[0][scanFrom] = logicLayers[0][scanFrom+1];
                                for(; scanFrom > scanTo+1; scanFrom--)
                                    logicLayers[0][scanFrom] = logicLayers[0][scanFrom-1];
                                logicLayers[0][scanFrom] = (ScreenLifecycle) c.target;

                                break;
                        }
                        break;
                    case LAYER_TYPE_VIDEO:
                        switch(c.command)
                        {
                            case Cmd_Show:
                                if(videoCount >= LAYERS_MAX_PER_TYPE)
                                    throw new RuntimeException("LayerSystem : Maximum video layers count reached!");
                                videoLayers[0][videoCount] = (GameScene) c.target;
                                // Video layers get load instead of enter, and the command's data
                                // is not passed.
                                videoLayers[0][videoCount].load();
                                videoCount++;
                                break;
                            case Cmd_Push:
                                if(videoCount >= LAYERS_MAX_PER_TYPE)
                                    throw new RuntimeException("LayerSystem : Maximum video layers count reached!");
                                for(byte a = videoCount; a > 0; a--)
                                    videoLayers[0][a] = videoLayers[0][a-1];
                                videoLayers[0][0] = (GameScene) c.target;
                                videoLayers[0][0].load();
                                videoCount++;
                                break;
                            case Cmd_Close:
                                for(index = 0; index < videoCount; index++)
                                    if(videoLayers[0][index] == c.target)
                                        break;
                                if(index == videoCount)
                                    throw new RuntimeException("LayerSystem : Could not remove video layer!");
                                // Removing a video layer calls release.
                                videoLayers[0][index].release();
                                for(; index < videoCount-1; index++)
                                    videoLayers[0][index] = videoLayers[0][index+1];
                                videoCount--;
                                break;
                            case Cmd_MoveUpBy:
                                scanFrom = 0;
                                scanTo = 0;
                                for(; scanFrom < videoCount; scanFrom++)
                                    if(videoLayers[0][scanFrom] == c.target)
                                        break;

                                for(; scanTo < videoCount; scanTo++)
                                    if(videoLayers[0][scanTo] == c.data)
                                        break;

                                if((scanFrom == videoCount) || (scanTo == videoCount))
                                    throw new RuntimeException("LayerSystem : Could not move the video layer!");

                                for(; scanFrom > scanTo; scanFrom--)
                                    videoLayers[0][scanFrom] = videoLayers[0][scanFrom-1];
                                for(; scanFrom < scanTo-1; scanFrom++)
                                    videoLayers[0][scanFrom] = videoLayers[0][scanFrom+1];
                                videoLayers[0][scanFrom] = (GameScene) c.target;
                                break;
                            case Cmd_MoveDownBy:
                                scanFrom = 0;
                                scanTo = 0;
                                for(; scanFrom < videoCount; scanFrom++)
                                    if(videoLayers[0][scanFrom] == c.target)
                                        break;

                                for(; scanTo < videoCount; scanTo++)
                                    if(videoLayers[0][scanTo] == c.data)
                                        break;

                                if((scanFrom == videoCount) || (scanTo == videoCount))
                                    throw new RuntimeException("LayerSystem : Could not move the video layer!");

                                for(; scanFrom < scanTo; scanFrom++)
                                    videoLayers[0][scanFrom] = videoLayers[0][scanFrom+1];
                                for(; scanFrom > scanTo+1; scanFrom--)
                                    videoLayers[0][scanFrom] = videoLayers[0][scanFrom-1];
                                videoLayers[0][scanFrom] = (GameScene) c.target;
                                break;
                        }
                        break;
                    case LAYER_TYPE_INPUT:
                        switch(c.command)
                        {
                            case Cmd_Show:
                                if(inputCount >= LAYERS_MAX_PER_TYPE)
                                    throw new RuntimeException("LayerSystem : Maximum input layers count reached!");
                                inputLayers[0][inputCount] = (ScreenInput) c.target;
                                // Input layers receive the command's data through onShow.
                                inputLayers[0][inputCount].onShow(c.data);
                                inputCount++;
                                break;
                            case Cmd_Push:
                                if(inputCount >= LAYERS_MAX_PER_TYPE)
                                    throw new RuntimeException("LayerSystem : Maximum input layers count reached!");
                                for(byte a = inputCount; a > 0; a--)
                                    inputLayers[0][a] = inputLayers[0][a-1];
                                inputLayers[0][0] = (ScreenInput) c.target;
                                inputLayers[0][0].onShow(c.data);
                                inputCount++;
                                break;
                            case Cmd_Close:
                                for(index = 0; index < inputCount; index++)
                                    if(inputLayers[0][index] == c.target)
                                        break;
                                if(index == inputCount)
                                    throw new RuntimeException("LayerSystem : Could not remove input layer!");
                                // Removing an input layer calls onHide.
                                inputLayers[0][index].onHide();
                                for(; index < inputCount-1; index++)
                                    inputLayers[0][index] = inputLayers[0][index+1];
                                inputCount--;
                                break;
                            case Cmd_MoveUpBy:
                                scanFrom = 0;
                                scanTo = 0;
                                for(; scanFrom < inputCount; scanFrom++)
                                    if(inputLayers[0][scanFrom] == c.target)
                                        break;

                                for(; scanTo < inputCount; scanTo++)
                                    if(inputLayers[0][scanTo] == c.data)
                                        break;

                                if((scanFrom == inputCount) || (scanTo == inputCount))
                                    throw new RuntimeException("LayerSystem : Could not move the input layer!");

                                for(; scanFrom > scanTo; scanFrom--)
                                    inputLayers[0][scanFrom] = inputLayers[0][scanFrom-1];
                                for(; scanFrom < scanTo-1; scanFrom++)
                                    inputLayers[0][scanFrom] = inputLayers[0][scanFrom+1];
                                inputLayers[0][scanFrom] = (ScreenInput) c.target;
                                break;
                            case Cmd_MoveDownBy:
                                scanFrom = 0;
                                scanTo = 0;
                                for(; scanFrom < inputCount; scanFrom++)
                                    if(inputLayers[0][scanFrom] == c.target)
                                        break;
                                for(; scanTo < inputCount; scanTo++)
                                    if(inputLayers[0][scanTo] == c.data)
                                        break;

                                if((scanFrom == inputCount) || (scanTo == inputCount))
                                    throw new RuntimeException("LayerSystem : Could not move the input layer!");

                                for(; scanFrom < scanTo; scanFrom++)
                                    inputLayers[0][scanFrom] = inputLayers[0][scanFrom+1];
                                for(; scanFrom > scanTo+1; scanFrom--)
                                    inputLayers[0][scanFrom] = inputLayers[0][scanFrom-1];
                                inputLayers[0][scanFrom] = (ScreenInput) c.target;
                                break;
                        }
                        break;
                }
            }

            // Counts the queue down while q moves to the next slot.
            commandCount--;
            q++;
        }

        // Reset only on normal completion; a throw from a command or hook leaves the flag set.
        applying = false;

    }

    public final synchronized void updateLogicLayers(int deltaTime)
    {
        // Runs in list order, so a pushed layer updates before the others.
        for(byte q = 0; q < logicCount; q++)
        	logicLayers[0][q].update(deltaTime);
    }

    public final synchronized void paintVideoLayers(Graphics g)
    {
        // Index 0 is painted first, so a pushed layer sits underneath and a shown layer draws over
        // the rest.
        for(byte q = 0; q < videoCount; q++)
        	videoLayers[0][q].paint(g);
    }

    public final synchronized void tickInputLayers(int keyStates)
    {
        for(byte q = 0; q < inputCount; q++)
        	inputLayers[0][q].onTick(keyStates);
    }

    public final synchronized void pressKeyInInputLayers(int key)
    {
        // Skipped while commands are being applied, since a key reaching a layer that is being
        // swapped could post commands and throw.
        if(applying)
            return;

        // Every active input layer gets the key, starting with index 0, so a pushed layer sees it
        // first.
        for(byte q = 0; q < inputCount; q++)
        	inputLayers[0][q].onKey(key);
    }


}

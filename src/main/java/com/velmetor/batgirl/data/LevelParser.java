/*
 * Reads levels/levels.xml from the app assets and builds a LevelData tree for one level. The tree
 * runs level, then waves, then windows, then monsters, with each object added to its parent before
 * its own attributes are read. Random choices use the shared Clock random: window start offsets,
 * "random" monster types and power-ups, and columns picked from a range or a list. The column
 * picks avoid columns already used in the same window through isColumnAvailable. The parsed
 * Document is held in a static field, so the file is read and parsed once and then reused by every
 * later parser.
 */
package com.velmetor.batgirl.data;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.Level;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.powerup.PowerUp;
import com.velmetor.framework.time.Clock;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Basic XML parser class.  Populates LevelData.
 */
public class LevelParser {

    /**
     * Static cache shared by all instances: the first constructor call parses the asset, and later
     * calls reuse the same Document, so edits to the XML asset are not seen until the process
     * restarts.
     */
    private static Document doc = null;
    private LevelData levelData;

    private int level;

    /**
     * Parsing happens entirely in the constructor, so getLevelData is ready as soon as the object
     * exists.
     */
    public LevelParser(int level) {
        this.level = level;
        parseData(level);
    }

    private void parseData(int level) {
        try {
            // Only the first parse opens the asset; the rest of the method runs on every call
            // against the cached Document.
            if (doc == null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(GameContext.getInstance().getContext().getAssets().open("levels/levels.xml"));
            }

            // A fresh LevelData is made before any lookup, so if no level element matches, the
            // result is an empty level with background 0 and no waves.
            levelData = new LevelData();

            String levelString;
            // The two special modes map to named ids and every other value is used as its decimal
            // text, e.g. level 3 is matched against id="3".
            if (level == Level.MODE_KID) {
                levelString = "kid";
            }
            else if (level == Level.MODE_SURVIVAL) {
                levelString = "survival";
            }
            else {
                levelString = String.valueOf(level);
            }

            NodeList levels = doc.getElementsByTagName("level");
            for (int i = 0; i < levels.getLength(); i++) {
                Node levelNode = levels.item(i);
                // getElementsByTagName returns elements only, so this check always passes here;
                // the same guard on child lists below is what skips whitespace text nodes.
                if (levelNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Every level element needs an id attribute; getNamedItem returns null when it
                    // is absent, the dereference throws, and the outer catch ends parsing.
                    if (!levelNode.getAttributes().getNamedItem("id").getNodeValue().equals(levelString)) {
                        continue;
                    }

                    // The background attribute name is mapped by hand to a drawable; an unlisted
                    // name leaves the id at 0, which BlockManager.getId then cannot map to blocks.
                    String backgroundImage = levelNode.getAttributes().getNamedItem("background").getNodeValue();
                    if (backgroundImage.equals("levels12")) {
                        levelData.setBackgroundImage(R.drawable.levels12);
                    }
                    else if (backgroundImage.equals("levels34")) {
                        levelData.setBackgroundImage(R.drawable.levels34);
                    }
                    else if (backgroundImage.equals("levels56")) {
                        levelData.setBackgroundImage(R.drawable.levels56);
                    }
                    else if (backgroundImage.equals("levels78")) {
                        levelData.setBackgroundImage(R.drawable.levels78);
                    }
                    else if (backgroundImage.equals("level9")) {
                        levelData.setBackgroundImage(R.drawable.level9);
                    }
                    else if (backgroundImage.equals("level10")) {
                        levelData.setBackgroundImage(R.drawable.level10);
                    }

                    // Every element child becomes a wave whatever its tag name; text nodes such as
                    // indentation are skipped by the type check.
                    NodeList waves = levelNode.getChildNodes();

                    for (int j = 0; j < waves.getLength(); j++) {
                        Node wave = waves.item(j);
                        if (wave.getNodeType() == Node.ELEMENT_NODE) {
                            WaveData waveData = new WaveData();
                            // The wave is attached before its windows are parsed, so a throw
                            // part-way leaves a partly filled wave in levelData.
                            levelData.addWave(waveData);

                            NodeList windows = wave.getChildNodes();
                            for (int k = 0; k < windows.getLength(); k++) {
                                Node window = windows.item(k);
                                if (window.getNodeType() == Node.ELEMENT_NODE) {
                                    WindowData windowData = new WindowData();
                                    waveData.addWindow(windowData);

                                    // Without a startOffset attribute the window keeps the default
                                    // interval 0.
                                    if (window.hasAttributes()) {
                                        Node startOffset = window.getAttributes().getNamedItem("startOffset");
                                        if (startOffset != null) {
                                            // "min-max" picks a value inside the range and a
                                            // single number is used as is; any other split, such
                                            // as "1-2-3", leaves the interval at 0.
                                            String[] intervals = startOffset.getNodeValue().split("-");
                                            if (intervals.length == 2) {
                                                int minInterval = Integer.parseInt(intervals[0]);
                                                int maxInterval = Integer.parseInt(intervals[1]);
                                                // nextInt(max - min + 1) gives 0..max-min, so "5-10"
                                                // gives 5 + nextInt(6), which is 5 to 10 inclusive;
                                                // max below min makes nextInt throw, and the catch
                                                // stops parsing.
                                                int interval = minInterval + Clock.getInstance().getRandom().nextInt((maxInterval - minInterval) + 1);
                                                windowData.setInterval(interval);
                                            }
                                            else if (intervals.length == 1) {
                                                windowData.setInterval(Integer.parseInt(intervals[0]));
                                            }
                                        }
                                    }

                                    NodeList monsters = window.getChildNodes();
                                    for (int m = 0; m < monsters.getLength(); m++) {
                                        Node monster = monsters.item(m);
                                        if (monster.getNodeType() == Node.ELEMENT_NODE) {
                                            MonsterData monsterData = new MonsterData();
                                            // The monster is in the window's list before its
                                            // column is set, so it is already counted by
                                            // isColumnAvailable while its column is still the
                                            // default 0.
                                            windowData.addMonster(monsterData);

                                            // The type, position and powerUp attributes are each
                                            // dereferenced without a null check, so every monster
                                            // element must carry all three.
                                            Node type = monster.getAttributes().getNamedItem("type");
                                            if (type.getNodeValue().equals("random")) {
                                                // "random" chooses uniformly among all Monster.Type
                                                // constants.
                                                monsterData.setMonsterType(Monster.Type.values()[Clock.getInstance().getRandom().nextInt(Monster.Type.values().length)]);
                                            }
                                            else {
                                                // The XML value is uppercased before valueOf so
                                                // lower-case names match the enum constants; an
                                                // unknown name throws IllegalArgumentException,
                                                // which the outer catch reports.
                                                monsterData.setMonsterType(Monster.Type.valueOf(type.getNodeValue().toUpperCase()));
                                            }

                                            Node position = monster.getAttributes().getNamedItem("position");
                                            String columns = position.getNodeValue();

    						                // convert "n-m" format to one of the column values between "n" and "m"
                                            if (columns.indexOf("-") != -1) {
                                                String[] range = columns.split("-");

                                                int min = Integer.parseInt(range[0]);
                                                int max = Integer.parseInt(range[1]);

                                                List<Integer> numbers = new ArrayList<Integer>();
                                                // Builds the inclusive candidate list, e.g. "2-4"
                                                // gives [2, 3, 4]; if min is above max the list is
                                                // empty and nextInt(0) throws.
                                                for (int n = min; n <= max; n++) {
                                                    numbers.add(n);
                                                }

                                                int index = Clock.getInstance().getRandom().nextInt(numbers.size());
                                                int column = numbers.get(index);
                                                
                                                // go through column list; the last candidate is
                                                // used even if taken, as a fixed column is
                                                while (!isColumnAvailable(windowData, column) && numbers.size() > 1) {
                                                	// Removing the rejected candidate by its index means
                                                	// each column is tried at most once, e.g. [2, 3, 4]
                                                	// with 3 taken becomes [2, 4] before the next draw.
                                                	numbers.remove(index);
                                                	
                                                	index = Clock.getInstance().getRandom().nextInt(numbers.size());
                                                    column = numbers.get(index);
                                                }
                                                
                                                monsterData.setColumn(column);
                                            }
    						                // convert "n,m" format to one of the column values specified
                                            else if (columns.indexOf(",") != -1) {
                                                // Unlike the range form, a list can repeat a value,
                                                // e.g. "1,1,5" makes 1 twice as likely on the first
                                                // draw.
                                                String[] set = columns.split(",");
                                                List<Integer> numbers = new ArrayList<Integer>();

                                                for (int n = 0; n < set.length; n++) {
                                                    numbers.add(Integer.parseInt(set[n]));
                                                }

                                                int index = Clock.getInstance().getRandom().nextInt(numbers.size());
                                                int column = numbers.get(index);
                                                
                                                // go through column list
                                                while (!isColumnAvailable(windowData, column) && numbers.size() > 1) {
                                                	numbers.remove(index);
                                                	
                                                	index = Clock.getInstance().getRandom().nextInt(numbers.size());
                                                	column = numbers.get(index);
                                                }
                                                
                                                monsterData.setColumn(column);
                                            }
    						                // a fixed value
                                            else {
                                                // A fixed column is set without checking
                                                // isColumnAvailable, so it can share a column with
                                                // an earlier monster.
                                                monsterData.setColumn(Integer.parseInt(columns));
                                            }

                                            Node powerUp = monster.getAttributes().getNamedItem("powerUp");
                                            // "none" leaves the power-up null, which
                                            // MonsterData.hasPowerUp reports as false; "random"
                                            // draws uniformly from PowerUp.values(), and any other
                                            // value is uppercased and looked up by name.
                                            if (!powerUp.getNodeValue().equals("none")) {
                                                if (powerUp.getNodeValue().equals("random")) {
                                                    monsterData.setPowerUp(PowerUp.values()[Clock.getInstance().getRandom().nextInt(PowerUp.values().length)]);
                                                }
                                                else {
                                                    monsterData.setPowerUp(PowerUp.valueOf(powerUp.getNodeValue().toUpperCase()));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only the first level element with a matching id is used; any later
                    // duplicates are ignored.
                    break;
                }
            }
        }
        catch (Exception e) {
            // Any failure (I/O, XML, number format, missing attribute, unknown enum name) is
            // printed and swallowed, and levelData keeps whatever was built before the throw.
            e.printStackTrace();
        }
    }
     
    /**
     * Returns true if no monster in the window occupies the given column yet.
     */
    private boolean isColumnAvailable(WindowData window, int column) {
    	// Linear scan of the window's monsters; it stops at the first one already in the column.
    	boolean available = true;
    	
    	List<MonsterData> monsters = window.getMonsters();
    	for (MonsterData monster : monsters) {
    		if (monster.getColumn() == column) {
    			available = false;
    			break;
    		}
    	}
    	
    	return available;
    }

    public int getLevel() {
        return level;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    /**
     * Renders the parsed tree as indented text, with two spaces per level of depth, showing each
     * window's interval and each monster's type, power-up and column; a level that matched nothing
     * gives an empty string.
     */
    public String toString() {
        String text = "";

        for (WaveData wave : levelData.getWaves()) {
            text += "Wave\n";
            for (WindowData window : wave.getWindows()) {
                text += "  Window (" + window.getInterval() + ")\n";
                List<MonsterData> monsters = window.getMonsters();
                for (MonsterData monster : monsters) {
                    text += "    Monster\n";
                    text += "    - monsterType: " + monster.getMonsterType() + "\n";
                    text += "    - powerUp: " + monster.getPowerUp() + "\n";
                    text += "    - column: " + monster.getColumn() + "\n";
                }
            }
        }

        return text;
    }
}

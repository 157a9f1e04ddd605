/*
 * Builds and tracks the row of blocks along the bottom of the screen, one per column, whose images
 * depend on the current level's background. setup creates the blocks in index order. Each block is
 * sized to one column's width, placed at the bottom edge and added to the current screen's content
 * pane. collide removes a block, then plays a sound and vibrates. Queries report which columns
 * still hold a block and whether any has been lost.
 */
package com.velmetor.batgirl.logic;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.Block;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * All functionality with blocks, including construction and destruction.
 */
public class BlockManager {

    /**
     * Kept in creation order; the left-most and right-most getters rely on setup creating indices
     * from 0 upward and on removals keeping that order.
     */
    private List<Block> blocks;
    private GameContext gameContext;
    /**
     * Smallest top y among all blocks ever created; it starts at the screen height and is not
     * raised when blocks are removed.
     */
    private int frontLine;

    public BlockManager() {
        blocks = new ArrayList<Block>();
        gameContext = GameContext.getInstance();
        // The screen height is the starting maximum, so the first block's top always replaces it.
        frontLine = gameContext.getScreenHeight();
    }

    public void setup() {
        for (int i = 0; i < ResourceFactory.COLUMN_COUNT; i++) {
            createBlock(i);
        }
    }

    public Block createBlock(int index) {
        // Integer division, e.g. 480 / 6 = 80 pixels per column; any remainder pixels on the right
        // stay uncovered.
        int width = gameContext.getScreenWidth() / ResourceFactory.COLUMN_COUNT;

        Block block = new Block(ResourceFactory.loadBitmap(getId(index), ResourceFactory.Scale.FIT, width, -1), index);
        // Bottom-aligned: a 120 pixel tall block on an 800 pixel screen sits at y = 680.
        block.setLocation(index * width, gameContext.getScreenHeight() - block.getHeight());
        blocks.add(block);

        // Taller blocks give smaller y values, so frontLine tracks the highest block top.
        if (block.getY() < frontLine) {
            frontLine = block.getY();
        }

        // add it to the content pane
        GameContext.getInstance().getScreen().getContentPane().addView(block);

        return block;
    }

    /**
     * Picks the block image for a column from the level's background, with levels 9 and 10 sharing
     * one set; an index outside 0 to 5, or an unlisted background, returns 0.
     */
    private int getId(int index) {
        int id = 0;
        int backgroundImage = gameContext.getLevel().getBackgroundImage();

        if (backgroundImage == R.drawable.levels12) {
            switch (index) {
                case 0:
                    id = R.drawable.block_lvl12_1;
                    break;
                case 1:
                    id = R.drawable.block_lvl12_2;
                    break;
                case 2:
                    id = R.drawable.block_lvl12_3;
                    break;
                case 3:
                    id = R.drawable.block_lvl12_4;
                    break;
                case 4:
                    id = R.drawable.block_lvl12_5;
                    break;
                case 5:
                    id = R.drawable.block_lvl12_6;
                    break;
            }
        }
        else if (backgroundImage == R.drawable.levels34) {
            switch (index) {
                case 0:
                    id = R.drawable.block_lvl34_1;
                    break;
                case 1:
                    id = R.drawable.block_lvl34_2;
                    break;
                case 2:
                    id = R.drawable.block_lvl34_3;
                    break;
                case 3:
                    id = R.drawable.block_lvl34_4;
                    break;
                case 4:
                    id = R.drawable.block_lvl34_5;
                    break;
                case 5:
                    id = R.drawable.block_lvl34_6;
                    break;
            }
        }
        else if (backgroundImage == R.drawable.levels56) {
            switch (index) {
                case 0:
                    id = R.drawable.block_lvl56_1;
                    break;
                case 1:
                    id = R.drawable.block_lvl56_2;
                    break;
                case 2:
                    id = R.drawable.block_lvl56_3;
                    break;
                case 3:
                    id = R.drawable.block_lvl56_4;
                    break;
                case 4:
                    id = R.drawable.block_lvl56_5;
                    break;
                case 5:
                    id = R.drawable.block_lvl56_6;
                    break;
            }
        }
        else if (backgroundImage == R.drawable.levels78) {
            switch (index) {
                case 0:
                    id = R.drawable.block_lvl78_1;
                    break;
                case 1:
                    id = R.drawable.block_lvl78_2;
                    break;
                case 2:
                    id = R.drawable.block_lvl78_3;
                    break;
                case 3:
                    id = R.drawable.block_lvl78_4;
                    break;
                case 4:
                    id = R.drawable.block_lvl78_5;
                    break;
                case 5:
                    id = R.drawable.block_lvl78_6;
                    break;
            }
        }
        else if ((backgroundImage == R.drawable.level9) || (backgroundImage == R.drawable.level10)) {
            switch (index) {
                case 0:
                    id = R.drawable.block_lvl910_1;
                    break;
                case 1:
                    id = R.drawable.block_lvl910_2;
                    break;
                case 2:
                    id = R.drawable.block_lvl910_3;
                    break;
                case 3:
                    id = R.drawable.block_lvl910_4;
                    break;
                case 4:
                    id = R.drawable.block_lvl910_5;
                    break;
                case 5:
                    id = R.drawable.block_lvl910_6;
                    break;
            }
        }

        return id;
    }

    /**
     * Linear scan by column index; false once that column's block has been removed by collide.
     */
    public boolean blockExists(int index) {
        for (Block block : blocks) {
            if (block.getIndex() == index) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as any block is gone, e.g. 5 blocks left of COLUMN_COUNT 6; this assumes setup
     * created exactly COLUMN_COUNT blocks.
     */
    public boolean isBlockDestroyed() {
        return (blocks.size() < ResourceFactory.COLUMN_COUNT);
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public void collide(Block b) {
        // Removed before the block's own collide runs, so lookups made afterwards no longer find
        // it.
        blocks.remove(b);

        b.collide();

        GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.CASTLE_BREAK);

        Util.vibrate();
    }

    public void destroyBlocks() {
        for (Block block : blocks) {
            block.getImage();
        }
    }

    public int getFrontLine() {
        return frontLine;
    }
    
    /**
     * Returns null when the column's block was destroyed or never created.
     */
    public Block getBlockAt(int index) {
    	for (Block block : blocks) {
            if (block.getIndex() == index) {
                return block;
            }
        }
    	
    	return null;
    }

    /**
     * blocks.get(0) throws IndexOutOfBoundsException once every block has been removed, and so
     * does the right-most getter.
     */
    public Block getLeftMostBlock() {
        return blocks.get(0);
    }

    public Block getRightMostBlock() {
        return blocks.get(blocks.size() - 1);
    }

    /**
     * Callback that is handed the block being destroyed.
     */
    public interface DestroyListener {
        public void onDestroy(Block block);
    }
}

/*
 * Keeps the monster formation as a list of rows: addMonsterRow inserts at index 0, so index 0 is
 * the back row and the last index is the front row. A flattened copy of all monsters is built
 * lazily and dropped whenever a row is added or a monster removed. Neighbour lookups find a
 * monster's row index, then pick by the monster's own column field. Area and distance queries
 * start from the flattened list, and the column-ahead checks scan rows with a higher index than
 * the monster's.
 */
package com.velmetor.batgirl.model;

import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.time.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonsterMatrix
{
	private List<List<Monster>> matrix;
	
	// caches
	private List<Monster> monsterCache;
	
	public MonsterMatrix()
	{
		// Copy-on-write means iterating the outer list works on a snapshot, so adding a row during
		// a scan does not throw; the inner row lists are whatever the caller passed in.
		matrix = new CopyOnWriteArrayList<List<Monster>>();
	}
		
	public List<Monster> getMonsters()
	{
		// The cache is null after construction, after addMonsterRow and after remove, and is
		// rebuilt here in row order, back row first.
		if(monsterCache == null)
		{
			List<Monster> monsters = new ArrayList<Monster>();
			
			for(List<Monster> monsterRow : matrix)
				monsters.addAll(monsterRow);
			
			monsterCache = monsters;
		}
		
		return monsterCache;
	}

	public void addMonsterRow(List<Monster> monsterRow)
	{
		monsterCache = null;
		matrix.add(0, monsterRow);
	}
	
	public boolean remove(Monster monster)
	{
		// The cache is cleared even when the monster is not found; only the first row containing
		// it is changed.
		monsterCache = null;
		for(List<Monster> monsterRow : matrix)
			if(monsterRow.contains(monster))
				return monsterRow.remove(monster);
		
		return false;
	}
	
	public boolean isEmpty()
	{
		// True both when there are no rows and when every row is empty.
		for(List<Monster> monsterRow : matrix)
			if(!monsterRow.isEmpty())
				return false;
		
		return true;
	}
	
	public Monster getLeftMonster(Monster monster)
	{
		if(monster == null)
			return null;
		
		List<Monster> monsterRow = getRowWithMonster(monster);
		return getMonsterAtColumn(monsterRow, monster.getColumn() - 1);
	}

	public Monster getRightMonster(Monster monster)
	{
		if(monster == null)
			return null;
		
		List<Monster> monsterRow = getRowWithMonster(monster);
		return getMonsterAtColumn(monsterRow, monster.getColumn() + 1);
	}
	
	/**
	 * The upper monster must be exactly at the same column, and also on an upper row.
	 * If not, a null is returned.
	 */
	public Monster getUpperMonster(Monster monster)
	{
		if(monster == null)
			return null;
		
		// Row index i - 1 is one row further back; the found monster must also carry a row number
		// exactly one higher, or null is returned.
		for(int i = 0; i < matrix.size(); i++)
		{
			List<Monster> monsterRow = getMonsterRow(i);
			if(monsterRow.indexOf(monster) != -1)
			{
				if(i > 0)
				{
					List<Monster> upperMonsterRow = getMonsterRow(i - 1);
					Monster upperMonster = getMonsterAtColumn(upperMonsterRow, monster.getColumn());
					return upperMonster != null && upperMonster.getRow() == monster.getRow() + 1 ? upperMonster : null;
				}
				else
					return null;
			}
		}

		return null;
	}
	
	public Monster getLowerMonster(Monster monster)
	{
		if(monster == null)
			return null;
		
		for(int i = 0; i < matrix.size(); i++)
		{
			List<Monster> monsterRow = getMonsterRow(i);
			if(monsterRow.indexOf(monster) != -1)
			{
				// The front row has no lower neighbour; otherwise the candidate at index i + 1
				// must carry a row number exactly one lower.
				if(i + 1 < matrix.size())
				{
					List<Monster> lowerMonsterRow = getMonsterRow(i + 1);
					Monster lowerMonster = getMonsterAtColumn(lowerMonsterRow, monster.getColumn());
					return lowerMonster != null && lowerMonster.getRow() == monster.getRow() - 1 ? lowerMonster : null;
				}
				else
					return null;
			}
		}

		return null;
	}
	
	private List<Monster> getRowWithMonster(Monster monster)
	{
		for(List<Monster> monsterRow : matrix)
			if(monsterRow.indexOf(monster) != -1)
				return monsterRow;
		
		return null;
	}
	
	private int getRowIndexForMonster(Monster monster)
	{
		for(int i = 0; i< matrix.size(); i++)
		{
			List<Monster> monsterRow = matrix.get(i);
			if(monsterRow.indexOf(monster) != -1)
				return i;
		}
			
		return -1;
	}
	
	private Monster getMonsterAtColumn(List<Monster> monsterRow, int column)
	{
		// Columns outside 0 to COLUMN_COUNT - 1 and a missing row both yield null, so edge
		// neighbours come back as null.
		if(monsterRow == null || column < 0 || column >= ResourceFactory.COLUMN_COUNT)
			return null;
		
		for(Monster m : monsterRow)
			if(m.getColumn() == column)
				return m;
			
		return null;
	}
	

	/**
	 * Returns the monster closest to the specified coordinates
	 */
	public Monster getClosestMonster(int x, int y)
	{
		Monster closest = null;
		int distance = Integer.MAX_VALUE;
		
		List<Monster> monsters = getMonsters();
		for(Monster monster : monsters )
		{
			// Distance is measured to the monster's centre; with the strict comparison below, a
			// tie keeps the monster met first, that is, the one in the row further back. An empty
			// matrix returns null.
			int calculatedDistance = Util.calculateDistance(x, y, 
					monster.getX() + monster.getWidth()/2 , 
					monster.getY() + monster.getHeight()/2);
			
			if(calculatedDistance < distance)
			{
				distance = calculatedDistance;
				closest = monster;
			}
		}
		
		return closest;
	}
	
	/**
	 * Returns all the monsters that are in a horizontal line with the specified y. Usually used
	 * with a ball y
	 */
	public List<Monster> getMonstersInLine(int y)
	{
		List<Monster> monsterList = new ArrayList<Monster>();
		
		List<Monster> monsters = getMonsters();
		for(Monster monster : monsters)
			if(monster.getY() <= y && y <= monster.getY()+ monster.getHeight()) // monster is in line
				monsterList.add(monster);
		
		return monsterList;
	}
	
	public List<Monster> get3x3Monsters(int x, int y)
	{
		return getXxXMonsters(x, y, 3);
	}
	
	public List<Monster> get5x5Monsters(int x, int y)
	{
		return getXxXMonsters(x, y, 5);
	}
	
	private List<Monster> getXxXMonsters(int x, int y, int length)
	{
		int offset = length / 2;
		List<Monster> monstersXxX = new ArrayList<Monster>();
		
		Monster closestMonster = getClosestMonster(x, y);
		if(closestMonster != null)
		{
			monstersXxX.add(closestMonster);
			
			int monsterRowIndex = getRowIndexForMonster(closestMonster);
			// Example with length 3: offset is 1, so a closest monster at row index 2 and column 4
			// gives rows 1 to 3 and columns 3 to 5. Row bounds are clamped to the matrix and
			// columns to 0 to 5.
			for(int i = Math.max(0, monsterRowIndex - offset); i <= Math.min(matrix.size() - 1, monsterRowIndex + offset); i ++)
			{
				List<Monster> surroundingRow = getMonsterRow(i); 
				if(surroundingRow != null)
					for(int col = Math.max(0, closestMonster.getColumn() - offset); col <= Math.min(5, closestMonster.getColumn() + offset); col ++)
					{
						Monster monster = getMonsterAtColumn(surroundingRow, col);
						// The closest monster is already first in the list, so the scan skips it.
						if(monster != null && monster != closestMonster)
							monstersXxX.add(monster);
					}
			}
		}
		
		return monstersXxX;
	}
	
	
	public Monster getRandomMonster()
	{
		List<Monster> monsters = getMonsters();
		return !monsters.isEmpty() ?  monsters.get(Clock.getInstance().getRandom().nextInt(monsters.size())) : null;
	}
	
	public boolean isMonsterInStationaryColumn(Monster monster)
	{
		int row = getRowIndexForMonster(monster);
		
		// A monster not found gives -1, so the scan then starts from row 0.
		for(int i = row + 1; i < matrix.size(); i++)
		{
			Monster frontalMonster = getMonsterAtColumn(getMonsterRow(i), monster.getColumn());
			int offset = monster.getHeight() / 4;
			
			// Example: height 40 gives offset 10, and with y 100 a stationary monster ahead in the
			// same column with its top at or above 150 counts.
			if(frontalMonster != null && frontalMonster.isStationary() && frontalMonster.getY() <= monster.getY() + monster.getHeight() + offset )
				return true;
		}
		
		return false;
	}
	
	public boolean isMonsterInSlowColumn(Monster monster)
	{
		int row = getRowIndexForMonster(monster);
		
		for(int i = row + 1; i < matrix.size(); i++)
		{
			Monster frontalMonster = getMonsterAtColumn(getMonsterRow(i), monster.getColumn());
			int offset = monster.getHeight() / 4;
			if(frontalMonster != null && frontalMonster.getState() == Monster.State.SLOW_WALKING && frontalMonster.getY() <= monster.getY() + monster.getHeight() + offset )
				return true;
		}
		
		return false;
	}
	
	public List<Monster> getFrontRow()
	{
		// Needs at least one row; on an empty matrix get throws IndexOutOfBoundsException, as in
		// getBackRow.
		return matrix.get(matrix.size() - 1);
	}
	
	public List<Monster> getBackRow()
	{
		return matrix.get(0);
	}
	
	public List<Monster> getMonsterRow(int row)
	{
		// Out-of-range indices give null rather than throwing, which getXxXMonsters checks for.
		if(row >= 0 && row <= matrix.size() - 1)
			return matrix.get(row);
		else
			return null;
	}
	
	public int monsterRowCount()
	{
		return matrix.size();
	}

	public boolean isMonsterOnSide(Turret.Side side)
	{
		int column = -1;
		switch(side)
		{
			// Sides other than LEFT and RIGHT keep column -1.
			case LEFT : column = 0; break;
			case RIGHT: column = 5; break;
			default: break;
		}
		
		for(int i = 0; i < matrix.size(); i++)
		{
			List<Monster> monsterRow = getMonsterRow(i);
			for(Monster monster : monsterRow)
				if(monster.getColumn() == column)
					return true;
		}
		
		return false;
	}
}

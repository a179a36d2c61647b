// Stand-in for Bukkit's BlockPistonRetractEvent.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * No piston block or direction, unlike Bukkit's.
 */
public class BlockPistonRetractEvent extends Event {
	private final List<Block> blocks;
	private final boolean sticky;

	public BlockPistonRetractEvent(List<Block> blocks, boolean sticky) {
		this.blocks = blocks;
		this.sticky = sticky;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public boolean isSticky() {
		return sticky;
	}
}

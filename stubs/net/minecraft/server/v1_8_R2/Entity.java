// Stand-in for Minecraft's server entity: holds the entity's NBT.
package net.minecraft.server.v1_8_R2;

public class Entity {
	private final NBTTagCompound nbt = new NBTTagCompound();

	/** Writes this entity's NBT into the tag. */
	public void c(NBTTagCompound tag) {
		tag.values.putAll(nbt.values);
	}

	/** Reads the tag into this entity's NBT. */
	public void f(NBTTagCompound tag) {
		nbt.values.clear();
		nbt.values.putAll(tag.values);
	}
}

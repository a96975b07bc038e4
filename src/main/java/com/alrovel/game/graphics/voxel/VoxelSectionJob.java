/*
 * Wraps one section's command buffer as an asynchronous task job. call() runs the buffer's
 * deserialize step and returns the job itself, and fetchMeshData passes topology and shadow mesh
 * objects to the buffer's fetch methods; completed() does nothing.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.AsyncTaskJob;
import com.alrovel.game.resources.ResourceTable;

class VoxelSectionJob implements AsyncTaskJob<VoxelSectionJob>
{
	private final VoxelSectionCommandBuffer commandBuffer;

	VoxelSectionJob(VoxelSection section, ResourceTable<VoxelTileSet> tileResources
		, ResourceTable<VoxelSprite> spriteResources, ResourceTable<VoxelDecal> decalResources
		, ResourceTable<VoxelSprite2D> sprite2DResources, int commandBufferSize)
	{
		// A command buffer size of 0 gives the buffer a null section.
		commandBuffer = new VoxelSectionCommandBuffer(commandBufferSize == 0 ? null : section, tileResources, spriteResources, decalResources, sprite2DResources, commandBufferSize);
	}

	VoxelSectionCommandBuffer buffer() { return commandBuffer; }

	@Override
	public VoxelSectionJob call() throws Exception
	{
		commandBuffer.deserialize();
		return this;
	}

	@Override
	public void completed() { }

	void fetchMeshData(VoxelMeshObject topologyMesh, VoxelMeshObject shadowMesh)
	{
		commandBuffer.fetchTopologyMesh(topologyMesh);
		commandBuffer.fetchShadowMesh(shadowMesh);
	}

}

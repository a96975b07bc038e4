/*
 * Deprecated parallel group of commands acting on a visual entity, adding nothing to
 * ParallelCommand.
 */
package com.alrovel.pulp.gameplay.commands.visual;

import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.objects.VisualEntity;

@Deprecated
public class AnimateVisualParallelCommand extends ParallelCommand<VisualEntity> {


}

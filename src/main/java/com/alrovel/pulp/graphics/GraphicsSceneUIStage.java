package com.alrovel.pulp.graphics;

public enum GraphicsSceneUIStage {
    Floor,
    FloorPath,
    FloorOutlines,
    FloorHidden, // hidden is the first actual render stage
    FloorPathHidden,
    FloorOutlinesHidden,
    Hover,
    ;

    /**
     * Keep this in step with the enum order if stages are added or reordered.
     */
    public static final GraphicsSceneUIStage FIRST = FloorHidden;
}

/*
 * Builds an outdoor level in one fixed pass: a level stencil is drawn for the set, its rooms are
 * built and filled by an OutdoorStencilProvider, placed by a GridLevelLayouter, then decorated.
 * The resulting instances go to a StencilRenderContext, whose output becomes levelOutput and is
 * then stamped with values from the shared config. Every stage draws from the same seeded random,
 * so changing the order of stages or their draws changes the level a given seed produces.
 */
package com.alrovel.pulp.game.generator.generator;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.assets.Stencils;
import com.alrovel.pulp.game.generator.decorator.StandardLevelDecorator;
import com.alrovel.pulp.game.generator.layout.GridLevelLayouter;
import com.alrovel.pulp.game.generator.provider.OutdoorStencilProvider;
import com.alrovel.pulp.game.generator.provider.StandardStencilProvider;
import com.alrovel.pulp.game.generator.render.StandardRenderStrategy;
import com.alrovel.pulp.game.generator.render.StencilRenderContext;

public class OutdoorLevelGenerator extends LevelGenerator<OutdoorLevelGenerator.OutdoorLevelGeneratorConfig> implements Disposable {

    @ObjectPropertyDialog(name = "Level Generator Configuration")
    public static class OutdoorLevelGeneratorConfig extends LevelGeneratorConfig {
        @JsonSerialize(name = "layout-config")
        public GridLevelLayouter.GridLevelLayouterConfig layoutConfig = new GridLevelLayouter.GridLevelLayouterConfig();

        @JsonSerialize(name = "decorator-config")
        public StandardLevelDecorator.StandardLevelDecoratorConfig decoratorConfig = new StandardLevelDecorator.StandardLevelDecoratorConfig();

        @JsonSerialize(name = "stencil-config")
        public StandardStencilProvider.RandomStencilProviderConfig stencilConfig = new StandardStencilProvider.RandomStencilProviderConfig();

    }

    /**
     * Held across calls and released only by dispose.
     */
    private StencilRenderContext context = new StencilRenderContext(new StandardRenderStrategy());

    @Override
    LevelGeneratorOutput generateLevel(String set) {
        LevelStencilInstance levelInstance = new LevelStencilInstance(Stencils.nextLevelStencil(set, random));
        levelInstance.buildRooms();

        // The outdoor provider takes its settings from the standard provider's config type.
        OutdoorStencilProvider stencilProvider = new OutdoorStencilProvider(config.stencilConfig);
        stencilProvider.populateWithStencils(set, levelInstance, random);

        GridLevelLayouter layouter = new GridLevelLayouter(config.layoutConfig);
        layouter.layout(levelInstance, random);

        StandardLevelDecorator decorator = new StandardLevelDecorator(config.decoratorConfig);
        decorator.decorateLevel(levelInstance, set, random);

        context.addAll(levelInstance.getInstances());

        levelOutput = context.getOutput(random);
        // new Array<>(...) copies the config lists, so later edits to the output lists leave the
        // config untouched.
        levelOutput.moduleGroups = new Array<>(config.moduleGroups);
        levelOutput.sceneSettings = new Array<>(config.sceneSettings);
        levelOutput.unitFormations = new Array<>(config.unitFormations);
        levelOutput.tileset = config.tileset;
        levelOutput.border = new IntVector2(config.border);
        levelOutput.borderWallHeight = config.borderWallHeight;

        return levelOutput;
    }

    @Override
    public LevelGeneratorOutput getLevelOutput() {
        return levelOutput;
    }

    @Override
    public void dispose() {
        // Frees the render context that every generateLevel call feeds.
        context.dispose();
    }
}

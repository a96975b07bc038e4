/*
 * Gathers unit formations from a folder of JSON files, each file holding one group id and its
 * formations. readAll creates an empty aggregate and reads every file into its own UnitFormations
 * object. It stores that object under its group id and indexes each formation by id, both in the
 * file's object and in the aggregate. Lookups by name and by group therefore work on the aggregate
 * that readAll returns.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.game.generator.units.UnitFormation;

import java.io.IOException;

@JsonSerializable
public class UnitFormations
{
	private ObjectMap<String, UnitFormation> formationsByName = new ObjectMap<>();
	@JsonSerialize(array=@JsonArray(UnitFormation.class))
	private Array<UnitFormation> formations = new Array<>();

	/**
	 * Filled only on the aggregate; the objects read from each file leave it empty.
	 */
	public ObjectMap<String, UnitFormations> unitFormationsByGroupId = new ObjectMap<>();

	@JsonSerialize(name="groupId")
	private String formationsGroupId;

	public UnitFormation getFormation(String name)
	{
		return formationsByName.get(name, null);
	}

	public Array<UnitFormation> getFormations()
	{
		return formations;
	}

	public UnitFormations getFormationByGroupId(String groupId)
	{
		// Gives null when no file declared that group id.
		return unitFormationsByGroupId.get(groupId);
	}

	public static UnitFormations readAll(FileHandle path)
	{
		UnitFormations newUnitFormations = new UnitFormations();

		FileHandle[] formationFiles = path.list(".json");
		for (FileHandle file : formationFiles)
		{
			if (file.extension().equals("json"))
			{
				UnitFormations formations = null;
				try
				{
					formations = AnnotatedJson.read(file, UnitFormations.class, json -> {});
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// One unreadable file stops the whole load.
					throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading unit formations definitions from {}", file.path());
				}
				if(formations!=null)
				{
					// If two files share a groupId, the later file replaces the earlier one here,
					// while both files' formations still go into the aggregate list.
					newUnitFormations.unitFormationsByGroupId.put(formations.formationsGroupId, formations);

					for(UnitFormation formation : formations.formations)
					{
						// init runs before the formation is indexed, so the lookups only ever hold
						// formations that have been initialised.
						formation.init();
						formations.formationsByName.put(formation.id, formation);
						newUnitFormations.formationsByName.put(formation.id, formation);
						newUnitFormations.formations.add(formation);
					}
				}
			}
		}
		return newUnitFormations;
	}
}

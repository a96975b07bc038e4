package com.codedisaster.rt.lib.file;

import com.codedisaster.rt.lib.lang.RtLibRuntimeException;

import java.io.Writer;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.introspector.BeanAccess;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Writes what YamlReader reads: the non-transient fields of the object, in block style,
 * with no class tag on the root, which YamlReader gets from its class argument.
 */
public class YamlWriter {

	public static <T> void write(Writer output, T object, Class<T> clazz) {

		try {

			DumperOptions options = new DumperOptions();
			options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

			Representer representer = new Representer(options);
			representer.addClassTag(clazz, Tag.MAP);

			Yaml yaml = new Yaml(representer, options);
			yaml.setBeanAccess(BeanAccess.FIELD);

			yaml.dump(object, output);
		}
		catch(YAMLException e) {
			throw new RtLibRuntimeException(e);
		}
	}
}

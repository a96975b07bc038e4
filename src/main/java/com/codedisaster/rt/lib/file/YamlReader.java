/*
 * Parses a YAML stream into an instance of the given class with SnakeYAML, setting fields directly
 * and ignoring keys that have no matching property. Construction errors become
 * RtLibRuntimeException carrying a 1-based line number, and other YAML errors are wrapped
 * unchanged.
 */
package com.codedisaster.rt.lib.file;

import com.codedisaster.rt.lib.lang.RtLibRuntimeException;

import java.io.InputStream;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.constructor.ConstructorException;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.introspector.BeanAccess;
import org.yaml.snakeyaml.representer.Representer;

public class YamlReader {

	public static <T> T read(InputStream input, Class<T> clazz) {

		try {

			Representer representer = new Representer();
			representer.getPropertyUtils().setSkipMissingProperties(true);

			Yaml yaml = new Yaml(new Constructor(clazz), representer);
			// Field access lets objects be filled without setters or public properties.
			yaml.setBeanAccess(BeanAccess.FIELD);

			return read(yaml, input);
		}
		catch(ConstructorException e) {
			Mark mark = e.getProblemMark();
			throw new RtLibRuntimeException("YAML parse error near line #{}: {}", mark.getLine() + 1, e.getMessage());
		}
		catch(YAMLException e) {
			throw new RtLibRuntimeException(e);
		}
	}

	private static <T> T read(Yaml yaml, InputStream input) {

		//noinspection unchecked
		return (T) yaml.load(input);
	}
}

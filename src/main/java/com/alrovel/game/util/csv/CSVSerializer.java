/*
 * Writes and reads arrays of objects as comma-separated text, taking columns from fields marked
 * with CSVSerialize. getSortedFields turns a class into an ordered list of FieldWrappers,
 * flattening each non-primitive annotated field into its own annotated fields; write emits a
 * header row and one row per object in that order, and read matches file rows to existing objects
 * by the id column, updates or creates them, and drops objects whose id is absent from the file.
 * Reflection errors are printed and skipped, except a missing id field on read.
 */
package com.alrovel.game.util.csv;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Custom CSV serializer that uses libgdx FileHandle for writing to and reading from a file.
 *
 * It uses CSVSerialize anotations to provide metadata about the fields, as well as the column names
 */
public class CSVSerializer {

    /**
     * Describes one CSV column; for a nested column, field belongs to the nested object's class
     * and parentFieldName is the Java field on the outer object that holds it.
     */
    public static class FieldWrapper {
        /** field name, which is the column header */
        public String name;
        /** field metadata */
        public Field field;
        /** name of the parent field, if this field belongs to a nested object. The column header is then parentName_fieldName */
        public String parentFieldName;
        /** Is this field the id field, which is read differently */
        public boolean isId = false;

        public FieldWrapper(String name, Field field) {
            this.name = name;
            this.field = field;
        }
    }

    /**
     * Write data to a file with BOM turned off and headers turned on, which is used by default
     */
    public static <T> void write(FileHandle file, Array<T> table, Class<T> type) {
        write(file, false, true, table, type);
    }

    /**
     * Writes the list of annotated objects to a csv file. Hierarchical objects are supported one level deep:
     * the annotated fields of a nested object get the column header parentFieldName_fieldName instead of the
     * regular fieldName
     */
    public static <T> void write(FileHandle file, boolean writeBOM, boolean writeHeaders, Array<T> table, Class<T> type) {
        // The same flattened, sorted order is used for the header row and every data row.
        Array<FieldWrapper> rootFields = getSortedFields(type, true);

        StringBuilder csvBuilder = new StringBuilder();

        // For fields id (String) and count (int) the output is id,count followed by rows like
        // "a1",3, each ended by a single \n.
        if (writeHeaders) {
            for (int i = 0; i < rootFields.size; i++) {
                FieldWrapper field = rootFields.get(i);
                writeHeaders(field, csvBuilder);

                if (i != rootFields.size - 1) {
                    writeDelimiter(csvBuilder);
                }
            }

            writeNewLine(csvBuilder);
        }

        for (T entry : table) {
            for (int i = 0; i < rootFields.size; i++) {
                FieldWrapper field = rootFields.get(i);
                writeField(field, csvBuilder, entry);

                if (i != rootFields.size - 1) {
                    writeDelimiter(csvBuilder);
                }
            }
            writeNewLine(csvBuilder);
        }
        // With a BOM, its bytes replace the file first and the text is appended after them;
        // otherwise the text replaces the file directly.
        if (writeBOM) {
            file.writeBytes(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, false);
            file.writeString(csvBuilder.toString(), true, "UTF-8");
        } else {
            file.writeString(csvBuilder.toString(), false, "UTF-8");
        }
    }

    /**
     * write the field value based on fieldWrapper into the string builder buffer, and serialize it as a primary type
     */
    private static void writeField(FieldWrapper fieldWrapper, StringBuilder buffer, Object entry) {
        Field field = fieldWrapper.field;
        // Nested columns fetch the holder object through a public-field lookup by its Java name,
        // then read the value from it; a failure is printed and leaves the cell empty.
        if (fieldWrapper.parentFieldName != null) {
            try {
                Object childObject = entry.getClass().getField(fieldWrapper.parentFieldName).get(entry);
                writePrimitive(field, buffer, childObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            writePrimitive(field, buffer, entry);
        }
    }

    private static void writePrimitive(Field field, StringBuilder buffer, Object entry) {
        try {
            // Only float, int, String, boolean and enum fields produce output; other types leave
            // an empty cell. Numbers and booleans are unquoted, strings and enums quoted.
            if (field.getType().isAssignableFrom(float.class)) {
                buffer.append(field.getFloat(entry));
            } else if (field.getType().isAssignableFrom(int.class)) {
                buffer.append(field.getInt(entry));
            } else if (field.getType().isAssignableFrom(String.class)) {
                String fieldString = (String) field.get(entry);
                // A null string is written as an empty quoted cell, which read turns into an empty
                // string rather than null.
                if (fieldString == null) {
                    buffer.append(quoteString(""));
                } else {
                    buffer.append(quoteString((String) field.get(entry)));
                }
            } else if (field.getType().isAssignableFrom(boolean.class)) {
                buffer.append(field.getBoolean(entry));
            } else if (field.getType().isEnum()) {
                // TODO ensure the string value is the same as enum value
                buffer.append(quoteString(field.get(entry).toString()));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void writeHeaders(FieldWrapper field, StringBuilder buffer) {
        buffer.append(field.name);
    }

    /**
     * Doubles embedded quotes and wraps the result, so a"b becomes "a""b".
     */
    private static String quoteString(String string) {
        string = string.replaceAll("\"", "\"\"");
        return "\"" + string + "\"";
    }

    /**
     * Reverses quoteString by dropping the first and last characters and collapsing doubled
     * quotes.
     */
    private static String unquoteString(String string) {
        string = string.substring(1, string.length() - 1);
        return string.replaceAll("\"\"", "\"");
    }

    private static void writeNewLine(StringBuilder buffer) {
        buffer.append("\n");
    }

    private static void writeDelimiter(StringBuilder buffer) {
        buffer.append(",");
    }

    /**
     * Reads data from a csv file and serializes it to a array of objects of type T. This array of objects is passed in along with the
     * class object of type T
     */
    public static <T> void read(FileHandle file, Array<T> table, Class<T> type) {
        Array<FieldWrapper> rootFields = getSortedFields(type, true);

        FieldWrapper idField = null;
        for (FieldWrapper field : rootFields) {
            if (field.isId) {
                idField = field;
                break;
            }
        }

        if (idField == null) {
            throw new GdxRuntimeException("No id field found in class annotations " + type.getSimpleName());
        }

        // Indexes the objects already in the table by id; the id value is cast to String, so the
        // id field must hold a String.
        ObjectMap<String, T> entriesById = new ObjectMap<>();
        try {
            for (T entry : table) {
                String id = (String)idField.field.get(entry);
                entriesById.put(id, entry);
            }
        } catch (Exception e) {e.printStackTrace();}

        String fileContents = file.readString();
        // String.split drops trailing empty strings, so the final newline written by write yields
        // no empty row.
        String[] lines = fileContents.split("\n");
        // Splits only at commas followed by an even number of quote characters, i.e. commas
        // outside quoted cells; the -1 limit keeps empty trailing cells.
        String[] headerCells = lines[0].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

        Array<String> fileIds = new Array<>();
        // Only the id column is located by header name, falling back to column 0 when no header
        // matches.
        int idIndex = 0;

        for (int i = 0; i < headerCells.length; i++) {
            if (headerCells[i].equals(idField.name)) {
                idIndex = i;
                break;
            }
        }

        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            // Strips carriage returns so \r\n files parse like \n files.
            line = line.replaceAll("[\\r\\n]", "");
            String[] cells = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

            String id = unquoteString(cells[idIndex]);
            fileIds.add(id);
            // A known id updates that object in place; an unknown id creates an instance through
            // the no-argument constructor, sets its id and appends it to the table.
            T theObject = entriesById.get(id, null);

            try {
                if (theObject == null) {
                    theObject = type.newInstance();
                    idField.field.set(theObject, id);
                    entriesById.put(id, theObject);
                    table.add(theObject);
                }

                // Other cells map to fields by position, not header, so the file's columns must
                // follow the sorted order write produces; a nested holder object must already
                // exist on the target.
                for (int j = 0; j < cells.length; j++) {
                    FieldWrapper wrapper = rootFields.get(j);
                    if (!wrapper.isId) {
                        if (wrapper.parentFieldName != null) {
                            Object childObject = theObject.getClass().getField(wrapper.parentFieldName).get(theObject);
                            readField(childObject, wrapper, cells[j]);
                        } else {
                            readField(theObject, wrapper, cells[j]);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // remove the entries that are not in the file, going backwards so removal skips none
        try {
            for (int i = table.size - 1; i >= 0; i--) {
                T entry = table.get(i);
                String id = (String)idField.field.get(entry);

                if (!fileIds.contains(id, false)) {
                    table.removeIndex(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts one cell to the field's exact type; strings and enums are unquoted first, and an
     * empty unquoted string cell sets the field to null.
     */
    private static void readField(Object theObject, FieldWrapper wrapper, String value) throws IllegalAccessException {
        if (wrapper.field.getType().equals(float.class)) {
            float aFloat = Float.parseFloat(value);
            wrapper.field.set(theObject, aFloat);
        } else if (wrapper.field.getType().equals(int.class)) {
            int aInt = Integer.parseInt(value);
            wrapper.field.set(theObject, aInt);
        } else if (wrapper.field.getType().equals(boolean.class)) {
            boolean aBool = Boolean.parseBoolean(unquoteString(value));
            wrapper.field.set(theObject, aBool);
        } else if (wrapper.field.getType().equals(String.class)) {
            if (value.isEmpty()) {
                wrapper.field.set(theObject, null);
            } else {
                wrapper.field.set(theObject, unquoteString(value));
            }
        } else if (wrapper.field.getType().isEnum()) {
            // The unquoted text must equal an enum constant's name for Enum.valueOf to resolve it.
            wrapper.field.set(theObject, Enum.valueOf((Class<Enum>)wrapper.field.getType(),  unquoteString(value) ));
        }
    }

    /** returns a sorted (based on sortIndex) array of all annotated fields */
    private static <T> Array<FieldWrapper> getSortedFields(Class<T> type, boolean recursive) {
        Array<FieldWrapper> annotatedFields = new Array<FieldWrapper>();

        // Fields declared in superclasses are included, so inherited annotated fields become
        // columns too.
        Array<Field> fields = getAllFields(type);

        for (Field field : fields) {
            if (field.isAnnotationPresent(CSVSerialize.class)) {
                CSVSerialize annotation = field.getAnnotation(CSVSerialize.class);
                String name = annotation.name().isEmpty() ? field.getName() : annotation.name();

                FieldWrapper wrapper = new FieldWrapper(name, field);
                wrapper.isId = annotation.isIdField();

                annotatedFields.add(wrapper);

                // Lets reflection read and write non-public annotated fields.
                field.setAccessible(true);
            }
        }

        // Orders by sortIndex, then Java field name on ties; a field z with sortIndex 1 precedes
        // default-999 fields a and b, which stay in name order.
        annotatedFields.sort((f1, f2) -> {
            int i1 = f1.field.getAnnotation(CSVSerialize.class).sortIndex();
            int i2 = f2.field.getAnnotation(CSVSerialize.class).sortIndex();
            if (i1 == i2) {
                return f1.field.getName().compareTo(f2.field.getName());
            }
            return Integer.compare(i1, i2);
        });

        if (recursive) {
            try {
                for (FieldWrapper field : annotatedFields) {
                    if (!isPrimitivField(field.field)) {
                        // Children are collected with recursive false, so flattening covers one
                        // level of nesting.
                        Array<FieldWrapper> childFields = getSortedFields(field.field.getType(), false);

                        for (int j = 0; j < childFields.size; j++) {
                            FieldWrapper childField = childFields.get(j);
                            CSVSerialize childAnnotation = childField.field.getAnnotation(CSVSerialize.class);
                            CSVSerialize parentAnnotation = field.field.getAnnotation(CSVSerialize.class);

                            // A nested header joins parent and child column names, e.g. pos with x
                            // and y gives pos_x and pos_y.
                            childField.name = field.name + "_" + childField.name;
                            // Stores the Java field name, not the column name, because writeField
                            // and read look the holder up with getField.
                            childField.parentFieldName = field.field.getName();

                            // Inserting at the parent's index plus j+1 keeps the children after
                            // the parent in their sorted order, so once the parent is removed they
                            // take its place.
                            annotatedFields.insert(annotatedFields.indexOf(field, true) + (j+1), childField);
                        }

                        // remove the non primitive field itself
                        annotatedFields.removeValue(field, true);
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        }

        return annotatedFields;
    }

    private static boolean isPrimitivField(Field field) {
        Type type = field.getGenericType();
        if (type.equals(float.class) || type.equals(int.class) || type.equals(String.class) || type.equals(boolean.class)
               || field.getType().isEnum() ) {
            return true;
        }
        return false;
    }

    private boolean isInteger(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isFloat(String string) {
        try {
            Float.parseFloat(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isBoolan(String string) {
        try {
            Boolean.parseBoolean(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Array<Field> getAllFields(Class<?> type) {
        Array<Field> result = new Array<>();
        Class<?> i = type;
        // Walks up the hierarchy, stopping before Object, adding each level's declared fields,
        // subclass fields first.
        while (i != null && i != Object.class) {
            result.addAll(i.getDeclaredFields());
            i = i.getSuperclass();
        }
        return result;
    }

}

package com.alrovel.game.graphics.shaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.files.TextFileUtils;
import com.badlogic.gdx.utils.StringBuilder;

import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShaderProgramPreprocessor {

    public static enum SourceType {
        Vertex,
        Fragment
    }

    private static final Pattern versionDefine      = Pattern.compile("^#version\\s+(\\d+)(\\s+(\\w+))*$");
    private static final Pattern pragma             = Pattern.compile("^#pragma gdx .*");
    /**
     * Group 1 captures the include path between the quotes.
     */
    private static final Pattern include            = Pattern.compile("^#pragma gdx include\\(\"([a-zA-Z0-9._-[/]]+)\"\\)");
    private static final Pattern lineComment        = Pattern.compile("^[\\s]*//.*$");
    /**
     * Group 2 is the line number in a log entry such as "ERROR: 0:12:".
     */
    private static final Pattern logError           = Pattern.compile("ERROR: (\\d+):(\\d+):");

    private String vertexShaderCode;
    private String fragmentShaderCode;

    public ShaderProgramPreprocessor(String vertexDefines, FileHandle vertex, String fragmentDefines, FileHandle fragment) throws IOException {
        vertexShaderCode = preprocess(vertexDefines, vertex, SourceType.Vertex);
        fragmentShaderCode = preprocess(fragmentDefines, fragment, SourceType.Fragment);
    }

    public String getShaderCode(SourceType type) {
        switch (type) {
            case Vertex: return vertexShaderCode;
            case Fragment: return fragmentShaderCode;
            default: throw new IllegalArgumentException();
        }
    }

    public String getShaderCodeForLog(String log) {
        int lineNo = -1;
        Matcher matcher = logError.matcher(log);
        if (matcher.find()) {
            String lineMatch = matcher.group(2);
            lineNo = Integer.parseInt(lineMatch);
        }
        if (lineNo != -1) {
            String lineVert = getShaderCodeAtLine(SourceType.Vertex, lineNo);
            String lineFrag = getShaderCodeAtLine(SourceType.Fragment, lineNo);
            return log +
                    (lineVert != null ? "    (V) near line: '" + lineVert + "'\n" : "") +
                    (lineFrag != null ? "    (F) near line: '" + lineFrag + "'\n" : "");
        }
        return log;
    }

    private String getShaderCodeAtLine(SourceType type, int lineNo) {
        try (Scanner scanner = new Scanner(getShaderCode(type))) {
            String line = null;
            while (scanner.hasNextLine() && lineNo-- > 0) {
                line = scanner.nextLine();
            }
            return (lineNo < 0) ? line : null;
        }
    }

    private String preprocess(String shaderDefines, FileHandle shaderFile, SourceType type) throws IOException {
        String[]                    patterns = new String[] { "^.+$" };
        StringBuilder               builder = new StringBuilder();

        TextFileUtils.readLines(shaderFile, patterns, line -> {
            Matcher matcher = ShaderProgramPreprocessor.pragma.matcher(line);
            if (matcher.matches()) {
                matcher = ShaderProgramPreprocessor.include.matcher(line);
                if (matcher.matches()) {
                    String includeName = matcher.group(1);
                    include(builder, shaderFile.parent(), includeName, type);
                }
            } else {
                matcher = ShaderProgramPreprocessor.versionDefine.matcher(line);
                // Defines are placed after #version so that the version line stays first in the
                // output.
                if (matcher.find()) {
                    builder.append(line).append("\n");
                    if (shaderDefines != null) {
                        builder.append(shaderDefines).append("\n");
                    }
                } else {
                    matcher = ShaderProgramPreprocessor.lineComment.matcher(line);
                    // Whole-line comments are removed entirely, so line numbers in the output
                    // differ from the file's.
                    if (matcher.find()) return;
                    // Text from the first "//" onward is cut, wherever it appears in the line.
                    int comment = line.indexOf("//");
                    if (comment >= 0) {
                        line = line.substring(0, comment);
                    }
                    builder.append(line).append("\n");
                }
            }
        });
        return builder.toString();
    }

    private void include(StringBuilder builder, FileHandle directory, String includeName, SourceType type) throws IOException {
        FileHandle includeFile = FileUtils.normalize(directory.child(includeName));
        // Included files get no defines, so the caller's defines appear once, after the top file's
        // #version; nested includes resolve against the included file's own directory.
        String includedShaderCode = preprocess(null, includeFile, type);
        builder.append(includedShaderCode);
    }
}

/*
 * Maps a command id to a parser. The switch has only a default branch, so every id logs a message
 * and returns null.
 */
package com.lordenor.http;

import com.lordenor.parser.IParser;
import com.lordenor.util.Logger;

public class ParserFactory {

    public static IParser newInstance(int commandId) {
        switch (commandId) {
        default:
            Logger.d("There is no such parser instance !");
            return null;
        }
    }
    
}

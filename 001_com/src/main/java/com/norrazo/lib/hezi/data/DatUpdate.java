package com.norrazo.lib.hezi.data;

/**
 * Resource/dat update info inside InItResult (game_source_info, dat_info). No field of it is read
 * in these files, so it carries none.
 */
public class DatUpdate {
}

package com.pririvia.forum;

/**
 * Filtre des messages d'un forum ; le forum garde ceux qu'on lui donne.
 */
public interface ForumMessageFilter
{
}

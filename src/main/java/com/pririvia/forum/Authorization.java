package com.pririvia.forum;

/**
 * Jeton de l'utilisateur authentifie au nom duquel on agit sur le forum
 * (voir DbAuthorizationFactory).
 */
public interface Authorization
{
}

package fr.quanenix.adae.cybeo.communication.adapters;

/**
 * Classe de base des adaptateurs de la couche de communication de Cybeo.
 */
public abstract class AdapterBase
{
}

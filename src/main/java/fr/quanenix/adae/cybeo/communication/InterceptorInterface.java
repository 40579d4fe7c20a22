package fr.quanenix.adae.cybeo.communication;

/**
 * Intercepteur que la couche de communication de Cybeo appelle pour chaque action
 * sur ses objets (creation, mise a jour, suppression).
 */
public interface InterceptorInterface
{
    void evaluate(Object[] values, String sAction) throws Exception;
}

/*
 * Supplies the lazy initializer that creates AnswerApi through ServiceLocator's instance.
 */
package answer.home

import answer.net.ServiceLocator

object ApiServiceProvider : () -> AnswerApi {
    override fun invoke(): AnswerApi {
        return ServiceLocator.getInstance().create(AnswerApi::class.java)
    }
}

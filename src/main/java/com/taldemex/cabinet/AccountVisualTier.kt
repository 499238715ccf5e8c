/*
 * Four private account tiers, declared from Elite down to Standard.
 */
package com.taldemex.cabinet

private enum class AccountVisualTier { Elite, Vip, Premium, Standard }
